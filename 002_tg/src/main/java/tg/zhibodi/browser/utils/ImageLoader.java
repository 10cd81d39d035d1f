/*
 * Loads images into Fresco SimpleDraweeView widgets from URL strings or resource ids, optionally
 * downsampled to a given width and height through ResizeOptions. Each resized loader builds an
 * ImageRequest, wraps it in a controller that reuses the view's old controller, and installs it on
 * the view; the plain loaders hand the URI straight to setImageURI. Hierarchy changes such as the
 * placeholder, circular rounding or FIT_XY scaling are made on the view itself, so they stay in
 * effect for later loads into that view.
 */
package tg.zhibodi.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

	/**
	 * Does nothing when the context is null or its activity is finishing; a BadTokenException
	 * during loading is printed and swallowed rather than passed to the caller.
	 */
	public static void loadResizedWithPlaceholder(Context context, String path, int placeHolder, int width, int height, SimpleDraweeView simpleDraweeView) {
		try {
			if (context == null || ((Activity) context).isFinishing())
				return;
			ResizeOptions resizeOptions = new ResizeOptions(width, height);
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).setResizeOptions(resizeOptions).build();
			Resources resources = context.getResources();
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(simpleDraweeView.getController()).setAutoPlayAnimations(true).setImageRequest(request).build();
			// Zero or a negative value means no placeholder; any positive value is used as a
			// drawable resource id and replaces whatever placeholder the hierarchy had.
			if (placeHolder > 0)
				simpleDraweeView.getHierarchy().setPlaceholderImage(resources.getDrawable(placeHolder));
			simpleDraweeView.setController(controller);
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	public static void loadCircleImage(String url, int width, int height, SimpleDraweeView simpleDraweeView) {
        ResizeOptions resizeOptions = new ResizeOptions(width, height);
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(resizeOptions).build();
		AbstractDraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url))
                .setOldController(simpleDraweeView.getController()).setImageRequest(request).build();
		simpleDraweeView.setController(mDraweeController);
		// Existing rounding settings are reused so their other fields survive; only when the
		// hierarchy has none is a fresh RoundingParams created.
		RoundingParams roundingParams = simpleDraweeView.getHierarchy().getRoundingParams();
		if (roundingParams == null)
			roundingParams = new RoundingParams();
		// The border is black and 1.0 pixel wide, drawn around the circular crop set next.
		roundingParams.setBorder(android.graphics.Color.BLACK, 1.0f);
		roundingParams.setRoundAsCircle(true);
		simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
	}

	public static void loadResizedImage(String url, int width, int height, SimpleDraweeView simpleDraweeView) {
        ResizeOptions resizeOptions = new ResizeOptions(width, height);
		ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setResizeOptions(resizeOptions).build();
		simpleDraweeView.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(url)).setOldController(simpleDraweeView.getController()).setImageRequest(request).build());
	}

	public static void loadUriImage(String url, SimpleDraweeView simpleDraweeView) {
		simpleDraweeView.setImageURI(Uri.parse(url));
	}

	public static void loadResourceResized(int resId, int width, int height, SimpleDraweeView simpleDraweeView) {
        // A null view makes the call a no-op instead of failing.
        if (simpleDraweeView != null) {
            ResizeOptions resizeOptions = new ResizeOptions(width, height);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(BrowserUtils.getResourceUri(resId)))
                    .setResizeOptions(resizeOptions)
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(BrowserUtils.getResourceUri(resId)))
                    .setOldController(simpleDraweeView.getController())
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build();
            // FIT_XY stretches the image to fill the view on both axes, ignoring aspect ratio, and
            // stays set on the view's hierarchy.
            simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

            simpleDraweeView.setController(controller);
        }

	}

	public static void loadResourceImage(int resId, SimpleDraweeView simpleDraweeView) {
		simpleDraweeView.setImageURI(Uri.parse(BrowserUtils.getResourceUri(resId)));
	}

}
