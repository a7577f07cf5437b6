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

/**
 * Grid adapter for the images listed in {@link URLL#url_list}.
 * Gets the view and load each image into the viewholder with picasso
 */
public class ImageAdapter extends BaseAdapter {

    private Context mContext;
    private static final String TAG = "ImageAdapter";
    /**
     * Reassigned at the start of every getView and read only within that
     * call, so nothing depends on its value between calls.
     */
    private ViewHolder viewHolder;


    public ImageAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return URLL.url_list.size();
    }

    @Override
    public Object getItem(int position) {
        return URLL.url_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. The grid does not rely on ids to tell rows apart.
        return 0;
    }

    //to get the view and set  the picasso image in viewholder
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemView = convertView.findViewById(R.id.funnypics_grid_item);
            // The holder travels with the recycled view, so reused cells skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Loading into a recycled ImageView replaces the earlier request for that view in
            // Picasso. An old image cannot land in the new cell.
            Picasso.with(mContext).load(URLL.url_list.get(position)).into(viewHolder.itemView);
            Log.d(TAG, URLL.url_list.get(position));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Ecetption" + URLL.url_list.get(position));
        }
        return convertView;
    }
    private static class ViewHolder {
        private SquaredImageView itemView;
    }

}
