/*
 * Shows Contact rows as a ranked RecyclerView list, reusing the rank_list layout of the friend
 * ranking. Each row shows the one-based rank, the name, the amount after a small "BDT" prefix, and
 * a round photo. The photo is loaded with Picasso only when the image field is neither the "No
 * profile image" sentinel nor empty.
 */
package com.garvario.trivia.trivia_android;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RankTableAdapter extends RecyclerView.Adapter<RankTableAdapter.RankTableHolder>
{
    /**
     * Rows come from this list by reference and in its order.
     */
    private List<Contact> rows;
    public class RankTableHolder extends RecyclerView.ViewHolder {
        public TextView rankView;
        public TextView nameView;
        public TextView amountView;
        public CircleImageView photoView;
        public RankTableHolder(View view) {
            super(view);
            rankView = (TextView)view.findViewById(R.id.ranktv);
            nameView = (TextView)view.findViewById(R.id.nametv);
            amountView = (TextView)view.findViewById(R.id.amounttv);
            photoView = (CircleImageView)view.findViewById(R.id.profile_pic);
        }
    }
    public RankTableAdapter(List<Contact> listdata, Context context) {
        this.rows = listdata;
    }
    @Override
    public int getItemCount() {
        return rows.size();
    }
    @Override
    public RankTableAdapter.RankTableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rank_list, parent, false);
        // Inflates the same view ids as the friend ranking adapter, so the two adapters can share
        // the rank_list layout.
        RankTableAdapter.RankTableHolder rankTableHolder = new RankTableAdapter.RankTableHolder(view);
        return rankTableHolder;
    }
    @Override
    public void onBindViewHolder(RankTableHolder holder, int position) {
        Contact myListData = rows.get(position);
        // The rank is the position plus one, so position 0 shows "1".
        holder.rankView.setText(""+(position+1));
        holder.nameView.setText(myListData.getName());
        // "BDT" is wrapped in a small tag and the amount is plain, so an amount of 120 shows a
        // small "BDT" before "120".
        holder.amountView.setText(Html.fromHtml("<small>BDT</small>"+myListData.getAmount()));
        // Loading is skipped for the sentinel and the empty string, so a missing image leaves the
        // view's current drawable.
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
