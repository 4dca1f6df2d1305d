/*
 * Turns a JSON array of team-member objects into list rows, each with a name, a role, an
 * extra-info line and a picture. The constructor takes the layout inflater from the context and
 * looks up the fragment in the content frame, so the context must be a MainActivity. getView
 * reuses recycled rows through a ListViewCache kept in the row's tag, and hands picture URLs to
 * the shared ImageLoader.
 */
package org.vellania.medicshandbook.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.vellania.medicshandbook.MainActivity;
import org.vellania.medicshandbook.R;
import org.vellania.medicshandbook.util.ListViewCache;

public class TeamAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Fragment fragment;
	/**
	 * Holds the cache of the row that getView bound last; every call reassigns it, so it only has
	 * meaning within a single call.
	 */
	private ListViewCache viewCache;
	
	private JSONArray jTeamMembers;
	

	public TeamAdapter(Context mContext, JSONArray jTeamMembers) {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast throws ClassCastException when the context is not a MainActivity.
		fragment= ((MainActivity) mContext).getFragmentManager().findFragmentById(
				R.id.contentFrame);
		
		this.jTeamMembers = jTeamMembers;
	}

	@Override
	public int getCount() {
		return jTeamMembers.length();
	}

	@Override
	public Object getItem(int position) {
		Object item;
		
		try {
			item = jTeamMembers.get(position);
		} catch (JSONException e) {
			// An index that cannot be read yields the Integer 0 rather than null.
			item = 0;
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		long id = 0;
		
		try {
			// The row id is the member's integer "id"; if the element is not an object or has no
			// integer id, the id stays 0.
			id = jTeamMembers.getJSONObject(position).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A null convertView means no recycled row is available, so a row is inflated and its view
		// cache is stored as the tag; when the row is reused later, the cache is read back from
		// the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.block_team, null);
			
			viewCache = new ListViewCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ListViewCache) convertView.getTag();
		}
		TextView mName = viewCache.getTitleView(R.id.tvName);
		TextView mRole = viewCache.getSpecialtyTitleView(R.id.tvRole);
		TextView mExtraInfo  = viewCache.getTimestampView(R.id.tvExtraInfo);
		ImageView mPicture  = viewCache.getPictureView(R.id.ivPicture);
		JSONObject jTeamMember;

		// A missing field throws at that point, which leaves the views after it holding whatever
		// they showed before.
		try {
			jTeamMember = jTeamMembers.getJSONObject(position);
			mName.setText(jTeamMember.getString("name"));
			mRole.setText(jTeamMember.getString("role"));
			mExtraInfo.setText(jTeamMember.getString("extraInfo"));
			// An empty picture string skips the loader, and the row shows the default picture.
			if(!jTeamMember.getString("picture").equals("")){
				ImageLoader.getInstance().displayImage(jTeamMember.getString("picture"), mPicture);
			} else {
				// Cancelling the pending load on this recycled ImageView stops an earlier row's
				// picture from arriving later and replacing the default one.
				ImageLoader.getInstance().cancelDisplayTask(mPicture);
				mPicture.setImageResource(R.drawable.profile);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	
}
