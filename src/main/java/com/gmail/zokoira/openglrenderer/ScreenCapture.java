/*
 * Takes a screenshot of the device display through MediaProjection and shares it, with all state
 * in static fields. setScreenCapture records the display size and density and asks the user for
 * capture permission. The host activity must pass its onActivityResult arguments to
 * activityResult, which on approval creates an ImageReader and a mirroring virtual display that
 * feeds it. setScreenshotAndShare then takes the latest frame, saves it as a JPEG and opens a
 * share chooser, or shares text only when no image is available. destroy releases the capture
 * objects.
 */
package com.gmail.zokoira.openglrenderer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenCapture
{
    /**
     * Request code sent with the permission intent; activityResult ignores results that carry any
     * other code.
     */
    static private final int REQUEST_MEDIA_PROJECTION = 1001;

    static private Activity             smActivity;
    /**
     * Becomes true only in setUpMediaProjection; until then getScreenshot returns null and sharing
     * is text only.
     */
    static private boolean              smSetUpFlag;
    static private MediaProjectionManager   smpManager;
    static private MediaProjection      smProjection;
    static private int                  smDisplayWidth;
    static private int                  smDisplayHeight;
    static private int                  smScreenDensity;
    static private VirtualDisplay       smVirtualDisplay;
    static private ImageReader          smImageReader;
    static private ImageView            smImageView;

    /**
     * Replaces only the activity used for toasts, sharing and FileProvider; it starts no capture.
     */
    public static void setActivity(Activity a)
    {
        smActivity = a;
    }
    public static Activity getActivity() { return smActivity; }

    static public void setScreenCapture( Activity a )
    {
        smActivity = a;
        // Cleared first, so a new permission request leaves capture off until an approved result
        // arrives.
        smSetUpFlag = false;

        DisplayMetrics metrics = new DisplayMetrics();
        // The pixel size and density set the ImageReader and virtual display dimensions; they are
        // read once here and not updated.
        smActivity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
        smScreenDensity = metrics.densityDpi;
        smDisplayWidth = metrics.widthPixels;
        smDisplayHeight = metrics.heightPixels;

        smpManager = (MediaProjectionManager)smActivity.getSystemService( Context.MEDIA_PROJECTION_SERVICE );
        // キャプチャのためのアクティビティ開始
        if ( null != smpManager ) smActivity.startActivityForResult( smpManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION );
    }

    static public void activityResult( int requestCode, int resultCode, Intent intent )
    {
        // A declined request shows a toast and leaves the setup flag false.
        if ( REQUEST_MEDIA_PROJECTION == requestCode )
        {
            if ( Activity.RESULT_OK != resultCode )
            {
                Toast.makeText( smActivity, "User cancelled", Toast.LENGTH_LONG ).show();
                return;
            }
            setUpMediaProjection( resultCode, intent );
        }
    }

    /**
     * Runs only on an approved result. It creates the projection from the result intent, then an
     * ImageReader holding up to two RGBA_8888 frames at display size, then a virtual display that
     * mirrors the screen onto the reader's surface, which must already exist.
     */
    static private void setUpMediaProjection( int resultCode, Intent intent )
    {
        // キャプチャの設定
        // MediaProjectionのオブジェクト生成
        smProjection = smpManager.getMediaProjection( resultCode, intent );
        // イメージリーダーの生成
        smImageReader= ImageReader.newInstance( smDisplayWidth, smDisplayHeight, PixelFormat.RGBA_8888, 2 );
        // Android 14 and later refuse to start a capture before a callback is registered.
        smProjection.registerCallback( new MediaProjection.Callback() {}, null );
        // キャプチャ用の仮想ディスプレイの生成
        smVirtualDisplay = smProjection.createVirtualDisplay( "ScreenCapture", smDisplayWidth, smDisplayHeight, smScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, smImageReader.getSurface(), null, null );
        smSetUpFlag = true;
    }

    static private Uri getScreenshot()
    {
        Log.d( "debug", "getScreenshot" );
        // Returns null before setup, or when no frame has arrived since the last acquire; the
        // caller then shares text only.
        if ( false==smSetUpFlag ) return null;

        // 画像データの生成
        Image image = smImageReader.acquireLatestImage();
        // 新しい画像が無い場合
        if ( null == image ) return null;

        Image.Plane[] planes = image.getPlanes();
        // Only plane 0 is read, since the RGBA format delivers all pixels in a single plane.
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Rows may be padded past width*pixelStride. The bitmap is widened by the padding so the
        // copy lines up. E.g. width 1080, pixelStride 4, rowStride 4352 → 32 bytes → 8 extra
        // pixels, bitmap width 1088. The padding columns are cropped off again before saving.
        int rowPadding = rowStride - pixelStride * smDisplayWidth;

        Bitmap bmp = Bitmap.createBitmap( smDisplayWidth+rowPadding/pixelStride, smDisplayHeight, Bitmap.Config.ARGB_8888 );
        bmp.copyPixelsFromBuffer( buffer );
        // Copies the visible width into a new bitmap, dropping the padding columns.
        bmp = Bitmap.createBitmap( bmp, 0, 0, smDisplayWidth, smDisplayHeight );
        // Closing hands the buffer back to the reader, which allows only two acquired images at
        // once.
        image.close();

        return bitmapSave( bmp );
    }

    static private Uri bitmapSave( Bitmap bmp )
    {
        try
        {
            // Saved in the public Pictures directory under a name taken from the current time to
            // the second, so two captures in the same second write to the same file.
            File directory = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES );
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd_HHmmss" );
            File file = new File( directory, sdf.format(date)+".jpg" );
            Log.d( "debug", file.toString() );

            FileOutputStream fos = new FileOutputStream( file );
            // Quality 100 is the highest JPEG setting.
            bmp.compress( Bitmap.CompressFormat.JPEG, 100, fos );
            fos.close();

            // The content URI comes from a FileProvider whose authority is the package name plus
            // ".provider", which must match the app's declared provider; any exception in saving
            // or resolving returns null.
            return FileProvider.getUriForFile( smActivity, smActivity.getApplicationContext().getPackageName()+".provider", file );
        }
        catch ( Exception error )
        {
            Log.e("Error",error.toString());
            return null;
        }
    }

    static public void destroy()
    {
        // Releases in reverse order of creation: virtual display, then projection, then reader.
        // Each step is skipped while its field is still null.
        if ( null != smVirtualDisplay )
        {
            Log.d( "debug", "release VirtualDisplay" );
            smVirtualDisplay.release();
        }
        if ( null != smProjection ) smProjection.stop();
        if ( null != smImageReader ) smImageReader.close();
    }

    static public void setScreenshotAndShare( String title, String subject, String text )
    {
        // A null URI, from missing setup, no new frame or a failed save, falls back to sharing the
        // text alone.
        Uri uri = getScreenshot();
        if ( uri != null )
        {
            shareImageAndText( smActivity, title, subject, text, uri );
        }
        else
        {
            shareText( smActivity, title, subject, text );
        }
    }

    static private void shareText( Activity activity, String title, String subject, String body )
    {
        // Opens a chooser for plain text, with the title shown on the chooser.
        ShareCompat.IntentBuilder.from( activity )
                .setChooserTitle( title )
                .setSubject( subject )
                .setText( body )
                .setType( "text/plain" )
                .startChooser();
    }

    static private void shareImageAndText( Activity activity, String title, String subject, String body, Uri uri )
    {
        // Attaches the saved image as a stream of type image/jpeg, along with the subject and
        // text.
        ShareCompat.IntentBuilder.from( activity )
                .setChooserTitle( title )
                .setSubject( subject )
                .setText( body )
                .setStream( uri )
                .setType( "image/jpeg" )
                .startChooser();
    }
}
