package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.TypedItem;
import app.review.ui.EducationFragment;
import app.review.ui.EducationFragment.FragmentRef;

import com.obvetec.R;
import com.obvetec.model.template.Education;
import com.obvetec.services.ApplicationLoader;

import java.util.List;

/**
 * Education list, grouped by category through a() and b(). Every row is inflated fresh.
 */
public class EducationAdapter extends BaseAdapter implements m.a.a.g_2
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
		// getItemViewType casts each Education to TypedItem, and the type it returns must be 0 or
		// 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return ((TypedItem) educations.get(position)).getViewType();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		View v = view;

		v = inflater.inflate(R.layout.list_item_education_new, parent, false);
		Education row = educations.get(position);

		((TextView) v.findViewById(R.id.txtTitle)).setText(row.getTitle());
		((TextView) v.findViewById(R.id.txtDuration)).setText(context.getString(R.string.education_duration, row.getVideo().getDuration()));

		// Swaps the host substring "company.example" for ApplicationLoader.altDomain before
		// loading the thumbnail.
		c.i.a.w request = c.i.a.s.f().h(row.getVideo().getThumbnail().replace("company.example", ApplicationLoader.altDomain));
		request.d = true;
		request.g(R.drawable.loading);
		request.e((ImageView) v.findViewById(R.id.imgImage), null);

		// The tag stores the position, so the click handler can find the item from the clicked
		// view alone.
		v.setTag(position);

		v.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if(listener != null)
				{
					Education edu = educations.get((int) v.getTag());
					int index = (int) v.getTag();

					// The listener must be a FragmentRef, or this cast throws. The list row is
					// checked only when a detail view exists.
					EducationFragment fragment = ((FragmentRef) listener).fragment;
					fragment.openEducation(edu);
					if(fragment.detailView != null)
						fragment.listPane.listView.setItemChecked(index, true);
				}
			}
		});

		return v;
	}

	@Override
	public long a(int position)
	{
		return educations.get(position).getCategory();
	}

	@Override
	public View b(int position, View convertView, ViewGroup parent)
	{
		View lay = inflater.inflate(R.layout.list_item_education_header, parent, false);
		((TextView) lay.findViewById(R.id.txtHeader)).setText(titles[(int) a(position) - 1]);
		lay.findViewById(R.id.txtHeader).setBackgroundColor(colors[(int) a(position) - 1]);
		return lay;
	}

	public SelectionListener listener;

	public interface SelectionListener
	{
	}
}
