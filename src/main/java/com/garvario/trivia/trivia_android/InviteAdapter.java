/*
 * Shows a numbered list of friends as a RecyclerView, with each row holding a name, a photo loaded
 * by Picasso and an invite button. The button opens the system share chooser with a fixed invite
 * text, using the context given to the adapter. Rows are created from the invite_list layout and
 * filled from the list by position.
 */
package com.garvario.trivia.trivia_android;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvario.trivia.trivia_android.model.Friend;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.InviteHolder> {
    /**
     * The list is kept by reference, so changes to it only appear after the adapter is notified.
     */
    private List<Friend> items;
    private Context context;

    /**
     * This is an inner, non-static class so its click listener can reach the adapter's context.
     */
    public class InviteHolder extends RecyclerView.ViewHolder {
        public TextView serialView;
        public TextView nameView;
        public ImageView photoView;

        public InviteHolder(View view) {
            super(view);
            serialView = (TextView) view.findViewById(R.id.serialNo);
            nameView = (TextView) view.findViewById(R.id.sendinvitenametv);
            photoView = (ImageView) view.findViewById(R.id.sendinviteprofile_pic);
            // The listener is attached once when the holder is created, not on each bind, and its
            // text does not depend on the row's friend.
            Button sendinvitebtn = (Button) view.findViewById(R.id.send_invite_btn);

            sendinvitebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareInt = new Intent(Intent.ACTION_SEND);
                    shareInt.setType("text/plain");
                    shareInt.putExtra(Intent.EXTRA_TEXT, "Install QuizKing Game and win exciting prize money. Download Link-");
                    // createChooser makes the user pick a sharing app each time instead of using a
                    // default.
                    context.startActivity(Intent.createChooser(shareInt, "Invite Your Friends"));
                }
            });
        }
    }

    public InviteAdapter(List<Friend> listdata, Context context) {
        this.items = listdata;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the list, so an empty list shows no rows.
        return items.size();
    }

    @Override
    public InviteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invite_list, parent, false);
        InviteHolder inviteHolder = new InviteHolder(view);
        return inviteHolder;
    }

    @Override
    public void onBindViewHolder(final InviteHolder holder, int position) {
        final Friend profile = items.get(position);
        // The serial number is one-based, so position 0 shows "1".
        holder.serialView.setText("" + (position + 1));
        holder.nameView.setText(profile.getName());
        // fit() waits until the ImageView has been measured, and the error drawable is shown if
        // loading fails.
        Picasso.get().load(profile.getProfileImage())
                .fit()
                .centerCrop()
                .error(R.drawable.progressbar_states)
                .into(holder.photoView);
    }
}
