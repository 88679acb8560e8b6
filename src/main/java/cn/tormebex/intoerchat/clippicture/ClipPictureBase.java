/*
 * Lets the user crop an image passed as the intent's data URI and returns the cropped result as a
 * new MediaStore URI. onCreate loads the bitmap and halves it if needed. It then stacks a zoomable
 * image view under a border overlay, giving both the same layout params and padding. The select
 * button clips the image, saves it and finishes with RESULT_OK; cancel finishes without setting a
 * result.
 */
package cn.tormebex.intoerchat.clippicture;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tormebex.intoerchat.R;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ClipPictureBase extends Activity {

    private ClipZoomImageView mZoomImageView;
    private ClipImageBorderView mClipImageView;
    /**
     * 裁剪区域的水平边距（dp，在onCreate中换算为像素）
     **/
    private int mHorizontalPadding = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_clip);


        initActionBar();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null){
            Log.e("12333","uri = "+uri);
        }
        // If loading throws an IOException, bitmap stays null and the screen closes.
        Bitmap bitmap = null ;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            int rawHeight = bitmap.getHeight();
            int rawWidth = bitmap.getWidth();
            Log.e("123","rawHeight = "+rawHeight);
            Log.e("123","rawWidth = "+rawWidth);

            float heightScale = 1;
            float widthScale = 1;
            // The test is strictly greater, so a 4096x4096 image stays full size, while a
            // 5000x3000 one becomes 2500x1500; both axes use the same factor, which keeps the
            // aspect ratio.
            if (rawHeight > 4096 || rawWidth > 4096){
                 heightScale = 0.5f;
                 widthScale = 0.5f ;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(heightScale,widthScale); //长和宽放大缩小的比例
            // Filtering is on for smoother downscaling, and the scaled copy replaces the loaded
            // bitmap for the rest of onCreate.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,rawWidth , rawHeight, matrix, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 图片打不开或无法解码时，没有可以裁切的内容
        if (bitmap == null) {
            Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }




        mZoomImageView = new ClipZoomImageView(this);
        mClipImageView = new ClipImageBorderView(this);

        RelativeLayout activity_realtive_lay = (RelativeLayout) this.findViewById(R.id.acticity_clipImageLayout) ;
        RelativeLayout realtive_lay = (RelativeLayout) this.findViewById(R.id.id_clipImageLayout) ;
        ViewGroup.LayoutParams lp = realtive_lay.getLayoutParams();

        mZoomImageView.setImageBitmap(bitmap);
        // Adding the zoom view first puts the border view above it, so the frame is drawn over the
        // image; both borrow the placeholder layout's size.
        activity_realtive_lay.addView(mZoomImageView,lp);
        activity_realtive_lay.addView(mClipImageView,lp);

        // Turns the 20 dp default into pixels, truncated to int, so at density 2.0 it gives 40 px;
        // the same pixel value is passed to both views.
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mHorizontalPadding, getResources().getDisplayMetrics());
        mZoomImageView.setHorizontalPadding(mHorizontalPadding);
        mClipImageView.setHorizontalPadding(mHorizontalPadding);
    }



    public void initActionBar(){
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar_first_title);          //加载自定义导航条

        // These ids live in the custom action bar layout, so the lookups only succeed after
        // setCustomView above.
        TextView ActionbarReturn = (TextView)this.findViewById(R.id.actionbar_first_return_destination);//显示返回
        ActionbarReturn.setText("取消");
        ActionbarReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipPictureBase.this.finish();
            }
        });

        TextView ActionbarButton = (TextView)this.findViewById(R.id.actionbar_first__button);
        ActionbarButton.setText("选取");
        ActionbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = mZoomImageView.clip() ;
                Uri uri ;
                // Stores the clipped bitmap as a new gallery image titled "sssss" with no
                // description, and returns its content URI as a string.
                String uriStr = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap , "sssss", null);
                // 保存失败（例如没有存储权限）时 insertImage 返回 null
                if (uriStr == null) {
                    Toast.makeText(ClipPictureBase.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                uri = Uri.parse(uriStr);
                Intent intent = new Intent();
                intent.setData(uri);
                // The caller receives the saved image's URI as the data of the result intent.
                setResult(Activity.RESULT_OK, intent);
                Log.e("123","Hello!!!!!");
                finish();
            }
        });
    }


}
