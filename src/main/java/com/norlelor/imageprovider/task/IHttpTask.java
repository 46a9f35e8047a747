/*
 * Contract for an HTTP image task: it can be deprecated, told of a failure, and matched against a
 * request or url.
 */
package com.norlelor.imageprovider.task;

import com.norlelor.imageprovider.base.ImageRequest;

public interface IHttpTask
{
  public abstract void deprecate();

  public abstract void failure(Exception exception);

  public abstract ImageRequest getImageRequest();

  public abstract boolean isEquals(ImageRequest request);

  public abstract boolean isEquals(String url);
}
