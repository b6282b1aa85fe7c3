/*
 * Adapts a list of PostEntity records to rows of a ListView. Each row is inflated from the given
 * layout only when there is no recycled view to reuse, and its child views are cached in a
 * ViewHolder stored as the view's tag. getCount and getItem accept a null list. getView shows a
 * favorite-on or favorite-off image, the zipcode and the address, and shows the English address
 * only when the entity asks for it and the text is not blank.
 */
package kr.co.zentalor.bundlekit.proc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.zentalor.bundlekit.R;
import kr.co.zentalor.bundlekit.vo.PostEntity;

public class CustomListPost extends BaseAdapter {
	private Context context;
	private int layout;
	private LayoutInflater inflater;
	ArrayList<PostEntity> list;
	public CustomListPost(Context context, int layout, ArrayList<PostEntity> list) {
		this.context = context;
		this.layout = layout;
		this.list=list;
		this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	 
	public int getCount() {
		// A null list counts as zero rows, so the ListView draws an empty list instead of failing.
		return (list==null)?0:list.size();
	}
	public PostEntity getItem(int position) {
		PostEntity data=null;
		// A position past the end gives null instead of throwing; for example, with size 3,
		// position 3 returns null.
		if(list!=null&&list.size()>position){
			data=list.get(position);
		}
		return 	data;
	}
	public long getItemId(int position) {
		// The row id is the position itself, so ids move whenever the list changes.
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        // With attachToRoot set to false, the parent's layout params apply, but the ListView adds
        // the row to itself.
        if(convertView == null) {
            convertView = inflater.inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.list_image_type = (ImageView)convertView.findViewById(R.id.list_post_favorites);
            holder.list_text_zipcode = (TextView)convertView.findViewById(R.id.list_post_zipcode);
            holder.list_text_address = (TextView)convertView.findViewById(R.id.list_post_address);
            holder.list_text_addrres_eng = (TextView)convertView.findViewById(R.id.list_post_address_eng);
            convertView.setTag(holder);
        }
        else {
            // A recycled row carries the holder set when it was inflated, which avoids repeated
            // findViewById calls.
            holder = (ViewHolder) convertView.getTag();
        }

        PostEntity data = list.get(position);
        
        if(data.isFavorite()){
        	holder.list_image_type.setImageResource(R.drawable.favorites_on);	
        }else{
        	holder.list_image_type.setImageResource(R.drawable.favorites_off);
        }
        
        holder.list_text_zipcode.setText(data.getZipcode());
        holder.list_text_address.setText(data.getAddress());
        holder.list_text_addrres_eng.setText(data.getAddressEng());
        // Visibility is set in both branches because a recycled row keeps whatever the previous
        // item set. Text of "  " trims to length 0, so the row gets GONE.
        if(data.isViewAddressEng()
        		&&data.getAddressEng()!=null
        		&&data.getAddressEng().trim().length()>0){
        	holder.list_text_addrres_eng.setVisibility(View.VISIBLE);
        }else{
        	holder.list_text_addrres_eng.setVisibility(View.GONE);
        }
        
        return convertView;
	
	}

	/**
	 * Holds the four child views looked up once for each inflated row.
	 */
	static class ViewHolder {   
		ImageView list_image_type;
		TextView list_text_zipcode;
		TextView list_text_address;
		TextView list_text_addrres_eng;
    }
	
}
