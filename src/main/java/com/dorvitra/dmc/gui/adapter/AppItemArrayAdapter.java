/*
 * Binds AppItem rows to a list layout: each row shows five text fields of the item, an icon and an
 * action label chosen by getAlready(). Row views are reused through a ViewHolder kept in the
 * view's tag. Icons come from the shared bitmap map in Cache, and a placeholder is shown until a
 * web load started here supplies the real image.
 */
package com.dorvitra.dmc.gui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvitra.dmc.R;
import com.dorvitra.dmc.utility.Cache;
import com.dorvitra.dmc.utility.Utility;

import java.util.HashMap;

public class AppItemArrayAdapter  extends ArrayAdapter<AppItem> {
    /**
     * Placeholder icon shown for empty URLs and while a load is pending; it is static and decoded
     * again by every constructor call.
     */
    private static Bitmap                        BM_VIDEO = null;
    private LayoutInflater                       m_inflater = null;
    
    public AppItemArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        BM_VIDEO = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video_default);
        m_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ProgressBar offered for reuse lacks the row layout and its child views, so a fresh row
        // is inflated instead.
        if (convertView == null || convertView instanceof ProgressBar) {
            convertView = m_inflater.inflate(R.layout.lvitem_appitem, null, false);
        }
        // Rows without a holder get one here and reused rows keep theirs, so the findViewById
        // lookups run once per row view rather than once per bind.
        if (convertView.getTag() == null) {
            setViewHolder(convertView);
        }

        final AppItem item = getItem(position);
        ViewHolder  holder = (ViewHolder)convertView.getTag();
   
          
        final String id = item.getId();
        holder.name.setText(item.getTitle());
        holder.desc.setText(item.getDesc());
        holder.url.setText(item.getUrl());
        holder.id.setText(id);
        holder.pname.setText(item.getPname());
      
        
       HashMap<String, Bitmap> ch = Cache.getBitmapCache();
        
        String imgurl = item.getImgurl();
        holder.icon.setTag(imgurl);
        if (imgurl.isEmpty()) { //invalid url
        	holder.icon.setImageBitmap(BM_VIDEO);
        } else if (ch.containsKey(imgurl) && ch.get(imgurl) != null) {
        	holder.icon.setImageBitmap(ch.get(imgurl));
        } else {
        	holder.icon.setImageBitmap(BM_VIDEO);
        	// The URL is put in the cache with the placeholder before the load starts, to mark it
        	// as requested: the branch above then shows the placeholder and starts no second load.
        	ch.put(imgurl, BM_VIDEO);
        	Utility.loadImageItemWeb(holder.icon, imgurl, Cache.getBitmapCache(), 50);
        }
        
        
        
        if (item.getAlready()) {
        	holder.action.setText("启动");
        } else {
        	holder.action.setText("安装");
        }


        return convertView; 
    } 
    /**
     * Looks up each child view once and stores the holder as the view's tag, which getView reads
     * back with a cast; any view passed in must contain every id looked up here.
     */
    public void setViewHolder(View v) {
    	ViewHolder vh = new ViewHolder();
    	vh.name = v.findViewById(R.id.name);
    	vh.desc = v.findViewById(R.id.desc);
    	vh.icon = v.findViewById(R.id.icon);
        vh.url = v.findViewById(R.id.url);
        vh.id = v.findViewById(R.id.id);
        vh.pname = v.findViewById(R.id.pname);
    	
        vh.action = v.findViewById(R.id.action);
	    
	    v.setTag(vh);
    }
    private static class ViewHolder {
    	TextView  name;
    	TextView  desc;	
    	ImageView icon;
        TextView url;
        TextView id;
        TextView pname;

        TextView action;
    }
    
}
