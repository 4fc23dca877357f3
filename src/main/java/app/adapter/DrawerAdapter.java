/*
 * Builds the rows of a navigation drawer from a list of ViewTypeItem, choosing a layout by each
 * item's view type: a user row, a logout row, a social links row, an icon row and a text row.
 * getCount and the user and logout rows all read the static ProfileFragment.currentUser, so what
 * the drawer shows depends on that shared state when it binds. A confirmed logout clears the
 * session through AuthManager and then calls notifyDataSetChanged, so the list runs getCount and
 * getView again against whatever currentUser then holds.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.HeaderItem;
import app.model.TextItem;
import app.model.ViewTypeItem;
import app.review.ui.ProfileFragment;
import app.session.AuthManager;

import com.obvetec.R;
import com.obvetec.activity.LoginActivity;
import com.obvetec.customView.RoundedImageView;

import java.util.List;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class DrawerAdapter extends BaseAdapter
{
    public Context                 context;
    /**
     * Drawer entries in display order. getView casts entries by view type, so an entry of type 1
     * must be a HeaderItem and one of type 0 a TextItem.
     */
    public List<ViewTypeItem> items;
    public LayoutInflater          inflater;

    public DrawerAdapter(Context ctx, List<ViewTypeItem> list)
    {
        items = list;
        context = ctx;

        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount()
    {
        // For a guest the last entry of items is left out of the count, so the list never asks for
        // it: with five items, a guest sees positions 0 to 3.
        if(ProfileFragment.currentUser.isGuest())
            return items.size() - 1;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Passes the item's own type code through; getView tests the same codes 9, 8, 7, 1 and 0
        // to pick a layout.
        return items.get(position).getViewType();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {

        // A new view is inflated on every call and the recycled view argument is not used, so
        // nothing carries over between rows.
        View v = null;

        if (items.get(position).getViewType() == 9)
        {
            v = inflater.inflate(R.layout.drawer_list_user, parent, false);

            TextView txtLogin = (TextView) v.findViewById(R.id.txtLogIn);
            TextView txtEmail = (TextView) v.findViewById(R.id.txtEmail);

            // Guests get no email line, and the login text opens LoginActivity when tapped.
            if(ProfileFragment.currentUser.isGuest())
            {
                txtEmail.setVisibility(View.GONE);
                txtLogin.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                });
            }
            else
            {
                // Joins first and last name with one space only when both are present: first "F"
                // and last null gives "F", null and "L" gives "L", both give "F L".
                String userName = "";
                if(ProfileFragment.currentUser.getFirstName() != null)
                    userName = ProfileFragment.currentUser.getFirstName();

                if(ProfileFragment.currentUser.getLastName() != null)
                {
                    if(!userName.isEmpty())
                        userName = userName + " ";

                    userName = userName + ProfileFragment.currentUser.getLastName();
                }

                // With a name, the name goes in the login text and the username in the email text;
                // with neither name, the username takes the login text and the email line is
                // hidden.
                if(!userName.isEmpty())
                {
                    txtLogin.setText(userName);
                    txtEmail.setText(ProfileFragment.currentUser.getUsername());
                }
                else
                {
                    txtEmail.setVisibility(View.GONE);
                    txtLogin.setText(ProfileFragment.currentUser.getUsername());
                }
                // Without a social picture the method returns here, so the image view keeps what
                // the layout gives it.
                if(ProfileFragment.currentUser.getSocialProfilePicture() == null)
                    return v;

                // Picasso loads the picture asynchronously into the rounded image and shows the
                // members icon until it arrives; the null callback means no result is reported
                // back.
                RequestCreator request = Picasso.get().load(ProfileFragment.currentUser.getSocialProfilePicture());
                request.placeholder(R.drawable.ic_members);
                request.into((RoundedImageView) v.findViewById(R.id.imgUser), null);
            }
        }
        else if (items.get(position).getViewType() == 8)
        {
            v = inflater.inflate(R.layout.drawer_list_user_logout, parent, false);

            // Tapping the logout row asks for confirmation first; the cancel button only closes
            // the dialog.
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    new AlertDialog.Builder(context).setTitle(context.getString(R.string.diaogLogoutTitle))
                            .setCancelable(true)
                            .setPositiveButton(R.string.diaogLogoutOk, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ((TextView) v.findViewById(R.id.txtLogOut)).setText(context.getString(R.string.loggingOut));

                                    // The tapped row's label changes first. The timer's 100 ms
                                    // total is shorter than its 200 ms interval, so onTick is not
                                    // called and onFinish runs once, about 100 ms later on the
                                    // main thread, after the new label has had a chance to draw.
                                    new CountDownTimer(100, 200)
                                    {
                                        public void onTick(long millisUntilFinished)
                                        {
                                        }

                                        public void onFinish()
                                        {
                                            // Clears the session, then notifyDataSetChanged makes
                                            // the drawer evaluate getCount and the user row again.
                                            AuthManager.instance.clearSession(context, true);
                                            notifyDataSetChanged();
                                        }
                                    }.start();
                                }
                            })
                            .setNegativeButton(R.string.diaogLogoutCancel, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(R.drawable.ic_members)
                            .setMessage(context.getString(R.string.diaogLogoutText)).show();
                }
            });
        }
        else if (items.get(position).getViewType() == 7)
        {
            v = inflater.inflate(R.layout.drawer_list_social, parent, false);
            // One listener serves all five social icons and picks the address by the clicked
            // view's id; each opens it with ACTION_VIEW, leaving the choice of app to the system.
            // An id not in the switch does nothing.
            View.OnClickListener socialClick = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        case R.id.imgTelegram:
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/joinchat/EXAMPLE_INVITE_ID")));
                            break;
                        case R.id.imgInsta:
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleaccount/")));
                            break;
                        case R.id.imgAparat:
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.aparat.com/examplechannel")));
                            break;
                        case R.id.imgYoutube:
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID")));
                            break;
                        case R.id.imgFacebook:
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/")));
                            break;
                    }
                }
            };

            v.findViewById(R.id.imgTelegram).setOnClickListener(socialClick);
            v.findViewById(R.id.imgInsta).setOnClickListener(socialClick);
            v.findViewById(R.id.imgAparat).setOnClickListener(socialClick);
            v.findViewById(R.id.imgYoutube).setOnClickListener(socialClick);
            v.findViewById(R.id.imgFacebook).setOnClickListener(socialClick);
        }
        else if (items.get(position).getViewType() == 1)
        {
            v = inflater.inflate(R.layout.drawer_list_item, parent, false);
            // Icon rows need a HeaderItem: its label gives the text and its priority field is used
            // as the drawable resource id.
            HeaderItem comp = (HeaderItem) items.get(position);
            ((TextView) v.findViewById(R.id.drawer_list_header_text)).setText(comp.label);
            ((ImageView) v.findViewById(R.id.drawer_list_header_image)).setImageResource(comp.priority);
        }
        else if (items.get(position).getViewType() == 0)
        {
            v = inflater.inflate(R.layout.drawer_list_header, parent, false);

            // Text-only rows need a TextItem and show its text in the header layout.
            TextItem header = (TextItem) items.get(position);
            ((TextView) v.findViewById(R.id.drawer_list_header_text)).setText(header.text);
        }
        return v;
    }
}
