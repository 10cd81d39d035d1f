/*
 * Static helpers that point a Fresco SimpleDraweeView at an image, given either a path parsed as a
 * Uri or a resource id turned into a Uri by NetworkUtils.getResourceUri. All but
 * loadResourceImageDirect build an ImageRequest with ResizeOptions for the given width and height,
 * then wrap it in a controller that reuses the view's old controller and set that on the view.
 * loadImage adds an Activity check and a placeholder, and loadCircleImage also rounds the view
 * into a bordered circle.
 */
package tg.zhibodi.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageLoader {

    /**
     * 加载普通图片
     * @param context 上下文对象
     * @param path 图片地址
     * @param resourceid 占位图
     * @param width 图片宽
     * @param height 图片高
     * @param img 加载目标
     */
    public static void loadImage(Context context,String path,int resourceid,int width,int height,SimpleDraweeView img){
        try{
        // The method returns early without touching img when the context is null or its Activity
        // is finishing.
        if (context==null||((Activity)context).isFinishing()){
            return;
        }
        // ResizeOptions makes Fresco decode the image scaled down toward width by height. For
        // example, 200 and 200 keep a large photo's bitmap near 200x200 instead of its full size.
        ResizeOptions resizeOptions=new ResizeOptions(width,height);
        ImageRequest request= ImageRequestBuilder.newBuilderWithSource(Uri.parse(path))
                .setResizeOptions(resizeOptions).build();
        Resources res=context.getResources();
            // Passing the old controller lets Fresco reuse it rather than allocate a new one on
            // each load.
            AbstractDraweeController controller= Fresco.newDraweeControllerBuilder()
                    .setOldController(img.getController())
                    .setImageRequest(request)
                    .build();
            // A resourceid of 0 or below leaves whatever placeholder the hierarchy already has.
            if (resourceid>0)
                img.getHierarchy().setPlaceholderImage(res.getDrawable(resourceid));
        img.setController(controller);
        }catch (WindowManager.BadTokenException e){
            e.printStackTrace();
        }

    }

    /**
     * 加载圆形图片
     * @param path 图片地址
     * @param width 图片宽
     * @param height 图片高
     * @param img 加载目标
     */
    public static void loadCircleImage(String path, int width, int height,SimpleDraweeView img){
        ResizeOptions resizeOptions=new ResizeOptions(width,height);
        ImageRequest request= ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).setResizeOptions(resizeOptions).build();
        // setUri builds its own request from the same path, but the later setImageRequest replaces
        // it, so the resize options still apply.
        AbstractDraweeController controller= Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(path))
                .setOldController(img.getController())
                .setImageRequest(request).build();
        img.setController(controller);
        // The view's existing rounding settings are reused so other options set on them survive. A
        // new RoundingParams is made only when the hierarchy has none.
        RoundingParams roundingParams = img.getHierarchy().getRoundingParams();
        if (roundingParams==null)
            roundingParams=new RoundingParams();
        // The border is black and 1 pixel wide on every call.
        roundingParams.setBorder(android.graphics.Color.BLACK,1f);
        roundingParams.setRoundAsCircle(true);
        img.getHierarchy().setRoundingParams(roundingParams);
    }

    /**
     * 按指定宽高加载图片
     * @param path 图片地址
     * @param width 图片宽
     * @param height 图片高
     * @param img 加载目标
     */
    public static void loadScaledImage(String path, int width, int height,SimpleDraweeView img){
        ResizeOptions resizeOptions=new ResizeOptions(width,height);
        ImageRequest request= ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).setResizeOptions(resizeOptions).build();
        AbstractDraweeController controller= Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(path))
                .setOldController(img.getController())
                .setImageRequest(request).build();
        img.setController(controller);
    }

    /**
     * Builds the same request and controller as loadScaledImage.
     */
    public static void loadResizedImage(String path,int width,int height,SimpleDraweeView img){
        ResizeOptions resizeOptions=new ResizeOptions(width,height);
        ImageRequest request= ImageRequestBuilder.newBuilderWithSource(Uri.parse(path)).setResizeOptions(resizeOptions).build();
        AbstractDraweeController controller= Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(path))
                .setOldController(img.getController())
                .setImageRequest(request).build();
        img.setController(controller);
    }

    /**
     * 按资源id加载图片并缩放到指定宽高
     */
    public static void loadResourceImage(int res,int width,int height,SimpleDraweeView img){
        ResizeOptions resizeOptions=new ResizeOptions(width,height);
        // The resource id is turned into a Uri string and parsed here and again for setUri.
        ImageRequest request= ImageRequestBuilder.newBuilderWithSource(Uri.parse((NetworkUtils.getResourceUri(res))))
                .setResizeOptions(resizeOptions)
                .build();
        AbstractDraweeController controller= Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse((NetworkUtils.getResourceUri(res))))
                .setOldController(img.getController())
                .setImageRequest(request).build();
        img.setController(controller);
    }

    public static void loadResourceImageDirect(int res,SimpleDraweeView img){

        // No ResizeOptions are given here, so the resource is requested without a target size.
        img.setImageURI(Uri.parse(NetworkUtils.getResourceUri(res)));
    }
}
