/*
 * Shows friends as a ranked RecyclerView list built from the rank_list layout. Each row shows the
 * rank from its position, the name, the amount in bold after "BDT", and a round photo. The photo
 * is loaded with Picasso only when the profile image field is a real value.
 */
package com.garvario.trivia.trivia_android;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvario.trivia.trivia_android.model.Friend;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter<RankListAdapter.RankListHolder> {
    /**
     * The list is held by reference, and rows follow its order, so the list must already be sorted
     * by rank.
     */
    private List<Friend> rows;
    public class RankListHolder extends RecyclerView.ViewHolder {
        public TextView rankView;
        public TextView nameView;
        public TextView amountView;
        public CircleImageView photoView;
        public RankListHolder(View view) {
            super(view);
            rankView = (TextView)view.findViewById(R.id.ranktv);
            nameView = (TextView)view.findViewById(R.id.nametv);
            amountView = (TextView)view.findViewById(R.id.amounttv);
            photoView = (CircleImageView)view.findViewById(R.id.profile_pic);
        }
    }
    /**
     * The context is accepted but not stored.
     */
    public RankListAdapter(List<Friend> listdata, Context context) {
        this.rows = listdata;
    }
    @Override
    public int getItemCount() {
        return rows.size();
    }
    @Override
    public RankListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rank_list, parent, false);
        RankListHolder rankListHolder = new RankListHolder(view);
        return rankListHolder;
    }
    @Override
    public void onBindViewHolder(RankListHolder holder, int position) {
        final Friend myListData = rows.get(position);
        // The rank is the one-based position, so the third row shows "3".
        holder.rankView.setText(""+(position+1));
        holder.nameView.setText(myListData.getName());
        // fromHtml parses the markup, so an amount of 250 shows as "BDT" followed by a bold "250".
        holder.amountView.setText(Html.fromHtml("BDT <b>"+myListData.getAmount()+"</b>"));
        // The sentinel "No profile image" and the empty string both skip loading, and the view
        // then keeps the drawable it already has.
        if(!myListData.getProfileImage().equals("No profile image") && !myListData.getProfileImage().equals("")){
            Picasso.get().load(myListData.getProfileImage())
                    .fit()
                    .centerCrop()
                    .placeholder(R.drawable.progressbar_states)
                    .error(R.drawable.progressbar_states)
                    .into(holder.photoView);
        }
    }


}
