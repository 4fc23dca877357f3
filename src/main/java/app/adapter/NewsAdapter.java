/*
 * Lists news items with an ad row placed among them and a load-more footer as the last row.
 * getCount, getItem and getView share the adInterval spacing, so a position maps back to an item
 * index by removing the ads before it. showEndMessage marks loading as done and turns the footer
 * into an end message, either at once on the current footer or when the footer is next built.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.R;
import com.obvetec.model.newsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class NewsAdapter extends BaseAdapter
{
    public  LayoutInflater inflater;
    public  Context        context;
    public  boolean        footerDone = false;

    public  View           footerView;

    public  List<newsItem> newsItems;
    /**
     * Must be at least 2: getCount divides by adInterval - 1 and getItem divides by adInterval.
     */
    public  int            adInterval = 7;

    public NewsAdapter(Context ctx, List<newsItem> list)
    {
        context = ctx;
        inflater = LayoutInflater.from(ctx);

        if (list == null)
            newsItems = new ArrayList<newsItem>();
        else
            newsItems = list;

        Random random = new Random();
    }

    public void showEndMessage()
    {
        if (footerView != null)
        {
            ((TextView) footerView.findViewById(R.id.txtMsg)).setText(context.getString(R.string.lblEnd));
            footerView.findViewById(R.id.progress).setVisibility(View.GONE);
        }

        footerDone = true;
    }

    @Override
    public int getCount()
    {
        if(newsItems == null)
            return 0;

        // Items, one ad after every six items, and the footer. With 10 items and adInterval 7,
        // this is 10 + 10 / 6 + 1 = 12 rows. Ad at 6, items at 0–5 and 7–10, footer at 11.
        return newsItems.size() + newsItems.size() / (adInterval - 1) + 1;
    }

    @Override
    public Object getItem(int index)
    {
        // Subtracts the ad rows before the position: position 5 gives item 5, and position 7 gives
        // 7 - 8 / 7 = 6. getView handles ad and footer positions before calling this.
        return newsItems.get(index - (index + 1) / adInterval);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        View v;

        // add footer
        if (position == getCount() - 1)
        {
            // Each footer build replaces footerView, so showEndMessage updates the newest one, and
            // footerDone reapplies the end message to a freshly inflated footer.
            footerView = inflater.inflate(R.layout.lay_load_more, parent, false);

            if (footerDone)
                showEndMessage();

            return footerView;
        }

        // Every seventh row, at positions 6, 13, 20 and so on, is an ad layout with nothing bound
        // to it.
        if ((position + 1) % adInterval == 0)
            return inflater.inflate(R.layout.lay_list_ads, parent, false);

        v = inflater.inflate(R.layout.list_item_news, parent, false);

        newsItem row = (newsItem) getItem(position);

        ((TextView) v.findViewById(R.id.txtTitle)).setText(row.getTitle());
        ((TextView) v.findViewById(R.id.txtdate)).setText(row.getDate());

        // An empty thumbnail address shows the loading drawable instead of starting a Picasso
        // request.
        if (!row.getThumb().isEmpty())
        {
            RequestCreator request = Picasso.get().load(row.getThumb());
            request.fit();
            request.placeholder(R.drawable.loading);
            request.into((ImageView) v.findViewById(R.id.imgThumb), null);
        } else
            ((ImageView) v.findViewById(R.id.imgThumb)).setImageResource(R.drawable.loading);

        return v;
    }

}
