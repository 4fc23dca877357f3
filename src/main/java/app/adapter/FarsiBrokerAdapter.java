/*
 * Shows a list of brokers, each row with a logo, a name and three actions: open account, move
 * account and a help link. Open account opens the broker's URL when there is one. When that field
 * holds "non", it shows HelpDialogFragment with a fixed page instead. Move account always opens
 * HelpDialogFragment with the broker's page and a download path. The dialogs need the host
 * activity from listener, so they are skipped while listener is null, while the URL actions use
 * context directly.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.dialogs.HelpDialogFragment;

import com.obvetec.R;
import com.obvetec.model.FarsiBroker;
import com.obvetec.services.ApplicationLoader;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FarsiBrokerAdapter extends BaseAdapter {

	public List<FarsiBroker> brokers;

	public LayoutInflater inflater;

    public Context context;
	
	/**
	 * The list is held by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public FarsiBrokerAdapter(Context context, List<FarsiBroker> strategies){
		this.brokers = strategies;

		inflater = LayoutInflater.from(context);

        this.context = context;
	}

	@Override
	public int getCount() {
		return brokers.size();
	}

	@Override
	public Object getItem(int position) {
		return brokers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View v, ViewGroup parent) {

		// A fresh row is inflated on every call, so each bind attaches new click listeners.
		v = inflater.inflate(R.layout.broker_fa_list_item, parent, false);

		final FarsiBroker broker = brokers.get(position);

        TextView openAccount, moveAccount, help;

        openAccount = (TextView) v.findViewById(R.id.txtOpenAccount);
        moveAccount = (TextView) v.findViewById(R.id.txtMoveAccount);
        help = (TextView) v.findViewById(R.id.txtHelp);

        openAccount.setOnClickListener(
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The text "non" marks a broker without a sign-up URL. That case falls back to
                    // the dialog with the page name icm_open.html, passed under the same
                    // moveAccount key that the move action uses.
                    if (!broker.getOpenAccount().equals("non")) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(broker.getOpenAccount())));
                    } else {
                        if (listener != null) {
                            DialogFragment fragment = new HelpDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("moveAccount", "icm_open.html");
                            fragment.setArguments(bundle);
                            // The dialog is shown through the fragment manager of the activity
                            // that listener returns, under the tag "hh", which the move action
                            // also uses.
                            fragment.show(listener.getActivity().getFragmentManager(), "hh");
                        }
                    }
                }
            }
        );

        moveAccount.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        String moveAccountPDF = broker.getMoveAccountPDF();
                        String moveAccount = broker.getMoveAccount();
                        DialogFragment fragment = new HelpDialogFragment();
                        Bundle bundle = new Bundle();
                        // The dialog reads moveAccount as the page to show and downloadPath as the
                        // file offered for download.
                        bundle.putString("moveAccount", moveAccount);
                        bundle.putString("downloadPath", moveAccountPDF);
                        fragment.setArguments(bundle);
                        fragment.show(listener.getActivity().getFragmentManager(), "hh");
                    }
                }
            }
        );

        // The registration guide URL is stored in the view's tag and parsed into an ACTION_VIEW
        // intent on click.
        help.setTag(broker.getRegGuide());
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
            }
        });

		((TextView) v.findViewById(R.id.txtName)).setText(broker.getName());

        // The fixed host in the logo URL is swapped for altDomain only when useAltDomain is set.
        RequestCreator logoRequest = Picasso.get().load(!ApplicationLoader.useAltDomain ? broker.getImage() : broker.getImage().replace("brokersite.example", ApplicationLoader.altDomain));
        logoRequest.fit();
        logoRequest.placeholder(R.drawable.loading);
        logoRequest.into((ImageView) v.findViewById(R.id.imgLogo), null);

		return v;
	}

    public interface FarsiBrokerListener {
        // host activity whose fragment manager shows the account dialogs
        Activity getActivity();
    }
	
	/**
	 * The host sets this field. While it is null, both dialog actions do nothing.
	 */
	public FarsiBrokerListener listener;
}
