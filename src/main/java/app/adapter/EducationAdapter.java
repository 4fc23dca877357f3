/*
 * Feeds a sticky-header list of Education entries: each row shows a title, a duration and a video
 * thumbnail, and each category header takes its title and color from two parallel arrays. Row taps
 * go to a SelectionListener, which the owner assigns through the public listener field.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.model.TypedItem;

import com.obvetec.R;
import com.obvetec.model.template.Education;
import com.obvetec.services.ApplicationLoader;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Education list, grouped by category through getHeaderId() and getHeaderView(). Every row is
 * inflated fresh.
 */
public class EducationAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	public LayoutInflater inflater;
	public Context        context;
	public int[]          colors;
	public String[]       titles;

	public List<Education> educations;

	public EducationAdapter(Context ctx, List<Education> items, String[] titlesP, int[] colorsP)
	{
		inflater = LayoutInflater.from(ctx);
		context = ctx;
		educations = items;
		colors = colorsP;
		titles = titlesP;
	}

	@Override
	public int getCount()
	{
		return educations.size();
	}

	@Override
	public Object getItem(int position)
	{
		return educations.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each Education must also be a TypedItem whose view type is 0 or 1, to fit within the two
		// types declared above.
		return ((TypedItem) educations.get(position)).getViewType();
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent)
	{
		View v = view;

		v = inflater.inflate(R.layout.list_item_education_new, parent, false);
		Education row = educations.get(position);

		((TextView) v.findViewById(R.id.txtTitle)).setText(row.getTitle());
		((TextView) v.findViewById(R.id.txtDuration)).setText(context.getString(R.string.education_duration, row.getVideo().getDuration()));

		// A fixed host name in the thumbnail address is replaced with ApplicationLoader.altDomain
		// before loading; fit() scales the image to the view's size.
		RequestCreator request = Picasso.get().load(row.getVideo().getThumbnail().replace("company.example", ApplicationLoader.altDomain));
		request.fit();
		request.placeholder(R.drawable.loading);
		request.into((ImageView) v.findViewById(R.id.imgImage), null);

		// The click handler reads this position back to look up the Education and the list index
		// to check.
		v.setTag(position);

		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Without a listener a tap does nothing. The parent is cast to ListView, so this
				// adapter must be attached to one.
				if(listener != null)
				{
					Education edu = educations.get((int) v.getTag());
					int index = (int) v.getTag();

					// The list row is checked too; that shows only where the list has a choice
					// mode, which only the two-pane layout sets.
					listener.onSelect(edu);
					((ListView) parent).setItemChecked(index, true);
				}
			}
		});

		return v;
	}

	@Override
	public long getHeaderId(int position)
	{
		return educations.get(position).getCategory();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		// Categories count from 1: category 1 uses titles[0] and colors[0], so every category must
		// lie between 1 and the length of both arrays. A new header view is inflated on every
		// call.
		View lay = inflater.inflate(R.layout.list_item_education_header, parent, false);
		((TextView) lay.findViewById(R.id.txtHeader)).setText(titles[(int) getHeaderId(position) - 1]);
		lay.findViewById(R.id.txtHeader).setBackgroundColor(colors[(int) getHeaderId(position) - 1]);
		return lay;
	}

	public SelectionListener listener;

	public interface SelectionListener
	{
		void onSelect(Education education);
	}
}
