package com.norlelor.imageprovider.task;

import com.norlelor.imageprovider.base.ImageRequest;

public abstract interface IHttpTask
{
  public abstract void deprecate();

  public abstract void failure(Exception paramException);

  public abstract ImageRequest getImageRequest();

  /**
   * Lets a task be matched by request or by string key, in line with the two cancelTask overloads.
   */
  public abstract boolean isEquals(ImageRequest paramImageRequest);

  public abstract boolean isEquals(String paramString);
}
