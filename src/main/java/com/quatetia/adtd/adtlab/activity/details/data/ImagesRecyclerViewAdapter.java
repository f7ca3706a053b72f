/*
 * Displays order photo thumbnails from a list of names or URI strings that it copies at
 * construction and that add extends. When the session has Firebase enabled, each ItemHolder loads
 * its image through MediaRepo. Otherwise it resolves the name to a URI and decodes a downsampled
 * bitmap in two passes. Clicks and long clicks on a card are passed, with the holder and its
 * adapter position, to listeners read from the parent adapter at event time, so listeners set
 * after binding still apply.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.files.FileUtilsKt;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagesRecyclerViewAdapter extends RecyclerView.Adapter<ImagesRecyclerViewAdapter.ItemHolder> {

    public static final String TAG = "ImagesRVAdapter";
    /**
     * The adapter's own copy, so later changes to the caller's list are not seen; use add to
     * insert.
     */
    private final List<String> images = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onLongClickListener;
    private final Context context;

    public ImagesRecyclerViewAdapter(Context context, List<String> initialImages) {
        Log.v(TAG, "");
        this.context = context;
        // The inflater exists only when a context is given, and onCreateViewHolder inflates
        // through it.
        if (context != null) {
            this.layoutInflater = LayoutInflater.from(context);
        }
        Log.v(TAG, "ImagesRecyclerViewAdapter(Context context, List<String> list) size = " + initialImages.size());
        images.addAll(initialImages);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (layoutInflater != null) {
            CardView cardView = (CardView)
                    layoutInflater.inflate(R.layout.v2_detail_add_fragment_photo_item, parent, false);
            return new ItemHolder(cardView, this);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        String photoName = images.get(position);
        holder.bindView(context, photoName);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public OnItemLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    /**
     * position must lie between 0 and the current size; the list's add throws
     * IndexOutOfBoundsException otherwise.
     */
    public void add(int position, String photoUri) {
        images.add(position, photoUri);
        notifyItemInserted(position);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView imageView;
        /**
         * On the Firebase path this holds the raw photo name; on the local path it holds the
         * resolved URI string.
         */
        String itemUri;
        private ImagesRecyclerViewAdapter parent;

        ItemHolder(CardView itemView, ImagesRecyclerViewAdapter parent) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.parent = parent;
            this.imageView = itemView.findViewById(R.id.v2_detail_add_fragment_photo_item_imageView);
        }

        void bindView(Context context, String photoName) {
            Log.v(TAG, "bindView(Context context, String photoName = " + photoName);

            if (SessionProvider.Companion.getInstance().isFirebaseEnabled()) {

                // The broken-file drawable is passed to MediaRepo as the image to use when loading
                // fails.
                setItemUri(photoName);
                MediaRepo.loadOrderImage(
                        context,
                        this.imageView,
                        photoName,
                        R.drawable.ic_broken_file
                );
            } else {
                setLocalImage(context, photoName);
            }
        }

        private void setLocalImage(Context context, String photoName) {
            try {
                Uri photoUri;

                // A string that is already a URI is used as is; a bare name is taken as a file in
                // FilePaths.FILES_DIRECTORY and turned into a file URI.
                if (FileUtilsKt.isUri(photoName)) {
                    photoUri = Uri.parse(photoName);
                } else {
                    photoUri = Uri.fromFile(new File(FilePaths.FILES_DIRECTORY, photoName));
                }
                setItemUri(photoUri.toString());
                setImageView(loadScaledBitmap(context, photoUri));
            } catch (Exception e) {
                e.printStackTrace();
                this.imageView.setImageResource(R.drawable.ic_broken_file);
            }
        }

        void setItemUri(String itemUri) {
            this.itemUri = itemUri;
        }

        public String getItemUri() {
            return itemUri;
        }

        public void setImageView(Bitmap bitmap) {
            this.imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onClick(View view) {
            OnItemClickListener listener = parent.getOnItemClickListener();
            if (listener != null) {
                listener.onItemClick(this, this.getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            OnItemLongClickListener listener = parent.getOnLongClickListener();
            if (listener != null) {
                listener.onItemLongClick(this, this.getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

        /**
         * The first pass reads only the image bounds, which sets the sample size; the second pass
         * decodes the smaller bitmap. The target is 150 by 150.
         */
        private Bitmap loadScaledBitmap(Context context, Uri uri) throws FileNotFoundException {

            final int requiredWidth = 150, requiredHeight = 150;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                closeQuietly(boundsStream);
            }
            options.inSampleSize = calculateInSampleSize(options, requiredWidth, requiredHeight);
            options.inJustDecodeBounds = false;

            // The stream is opened again because the bounds pass used up and closed the first one.
            InputStream bitmapStream = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(bitmapStream, null, options);
            } finally {
                closeQuietly(bitmapStream);
            }
        }

        /**
         * Ignores a null stream and close errors, so cleanup in finally never hides the decode
         * result or its exception.
         */
        private static void closeQuietly(InputStream stream) {
            if (stream == null) {
                return;
            }
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }

        /**
         * Picks the smaller of the two rounded ratios, so neither side drops far below the target.
         * For 600 high by 400 wide with 150 by 150: heightRatio 4, widthRatio round(2.67) = 3, so
         * the sample size is 3. An image within both limits keeps 1.
         */
        int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > reqHeight || width > reqWidth) {

                final int heightRatio = Math.round((float) height / (float) reqHeight);
                final int widthRatio = Math.round((float) width / (float) reqWidth);

                inSampleSize = Math.min(heightRatio, widthRatio);
            }

            return inSampleSize;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemHolder itemHolder, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(ItemHolder itemHolder, int position);
    }
}
