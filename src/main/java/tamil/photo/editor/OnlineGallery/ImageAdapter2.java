/*
 * Grid adapter for the images in URLL.url_list1. It has one cell per URL, 300 in all. getView
 * reuses a recycled cell through the holder stored in its tag, or inflates a new cell, and then
 * asks Picasso to load that position's URL into the square image view.
 */
package tamil.photo.editor.OnlineGallery;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

import tamil.photo.editor.R;
import tamil.photo.editor.text.crop.SquaredImageView;

public class ImageAdapter2 extends BaseAdapter {

    private Context mContext;
    /**
     * This tag is the same one ImageAdapter uses, so log lines from both grids are mixed under one
     * tag.
     */
    private static final String TAG = "ImageAdapter";
    private ViewHolder viewHolder;

    public ImageAdapter2(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return URLL.url_list1.size();
    }

    @Override
    public Object getItem(int position) {
        return URLL.url_list1.get(position);
     }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell already carries its holder in its tag, so findViewById runs only when a
        // new cell is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemView = convertView.findViewById(R.id.funnypics_grid_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            Picasso.with(mContext).load(URLL.url_list1.get(position)).into(viewHolder.itemView);
            Log.d(TAG, URLL.url_list1.get(position));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Ecetption" + URLL.url_list1.get(position));
        }
        return convertView;
    }

    private static class ViewHolder {
        private SquaredImageView itemView;
    }

}
