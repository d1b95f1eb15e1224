package co.mirivik.talkey.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset transfer utils
 */
public class AssetUtils {

    /**
     * Creates an Asset from a bitmap. The stream-based Asset is used to send images/video over the
     * GmsCore wear API using a {@link com.google.android.gms.wearable.DataItem}.
     */
    public static Asset createAssetFromBitmap(Bitmap bitmap) {
        // PNG is lossless, so the quality argument 100 has no effect. The whole encoded image is
        // held in memory before the Asset is built.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }


    /**
     * Extracts {@link android.graphics.Bitmap} data from the
     * {@link com.google.android.gms.wearable.Asset}
     */
    public static Bitmap loadBitmapFromAsset(GoogleApiClient gooApi, Asset asset) {
        // A null asset fails here, before any call into the data API.
        if (asset == null) {
            throw new IllegalArgumentException("Asset must be non-null");
        }
        Bitmap bitmap = null;
        // A disconnected client gives null without any attempt to connect, so callers connect
        // first. The result is awaited, so this must run off the main thread.
        if (gooApi.isConnected()) {
            // convert asset into a file descriptor and block until it's ready
            InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
                    gooApi, asset).await().getInputStream();

            // decode the stream into a bitmap
            if (assetInputStream != null) {
                bitmap = BitmapFactory.decodeStream(assetInputStream);
                try {
                    assetInputStream.close();
                } catch (IOException e) {
                    // the bitmap is already decoded
                }
            }
        }
        // Null when the client is disconnected, no stream was returned, or the bytes could not be
        // decoded.
        return bitmap;
    }
}
