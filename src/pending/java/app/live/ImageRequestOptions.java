package app.live;

import android.graphics.Bitmap;

public class ImageRequestOptions extends
    BaseRequestOptions<ImageRequestOptions> {

  public static ImageRequestOptions sharedOptions;
  
  public static ImageRequestOptions sharedInstance() {
    if (sharedOptions == null) {
      ImageRequestOptions options = new ImageRequestOptions().defaultTransform();
      options.autoClone();
      sharedOptions = options;
    }
    return sharedOptions;
  }

  public static ImageRequestOptions fromResourceId(int placeholderId) {
    return new ImageRequestOptions().placeholder(placeholderId);
  }

  public static ImageRequestOptions ofTransform(TransformOption transformation) {
    return new ImageRequestOptions().transform(transformation);
  }

  public static ImageRequestOptions fromOverrideSize(int overrideSize) {
    return new ImageRequestOptions().override(overrideSize);
  }
  
  public static ImageRequestOptions ofDownsample(DownsampleStrategy downsampleStrategy) {
    return new ImageRequestOptions().downsample(downsampleStrategy);
  }
  
  public static ImageRequestOptions ofBitmapTransform(Transformation<Bitmap> transformation) {
    return new ImageRequestOptions().optionalTransform(transformation);
  }
  
  public static ImageRequestOptions ofDecodeType(Class<?> decodeClass) {
    return new ImageRequestOptions().decode(decodeClass);
  }
}
