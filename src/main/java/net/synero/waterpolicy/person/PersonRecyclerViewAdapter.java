/*
 * RecyclerView adapter that lists person names and ends with an add cell. View type 0 inflates a
 * person row whose root is a TextView showing the item's name. Any other type inflates the add
 * row. Every cell uses the adapter as its click listener, and each click opens PersonActivity with
 * this adapter's rootUrl. The click also sets a fixed message key, so the choice returns as an
 * event under that key. While persons is null, the adapter shows only the single add cell.
 */
package net.synero.waterpolicy.person;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.synero.waterpolicy.R;

import org.json.JSONObject;

public class PersonRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    /**
     * Type ids compared in onCreateViewHolder; anything other than viewTypePerson creates an add
     * cell.
     */
    private int viewTypePerson = 0;
    private int viewTypeAdd = 1;

    /**
     * Person items read by name; null means no people, which shows only the add cell.
     */
    private ArrayList<JSONObject> persons;

    private String rootUrl;

    /**
     * rootUrl is the server root handed to PersonActivity as ROOT_URL.
     */
    public PersonRecyclerViewAdapter(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        public PersonViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {

        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == viewTypePerson) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ins_report_item_person, parent, false);
            // Person and add cells share the same click handler, so both open the picker.
            view.setOnClickListener(this);
            return new PersonViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ins_report_item_add, parent, false);
            view.setOnClickListener(this);
            return new AddViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only person rows are bound; the add row keeps its inflated content.
        if(holder instanceof PersonViewHolder) {
            ((TextView)holder.itemView).setText(persons.get(position).optString("name"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list still reports one item, the add cell.
        return persons == null ? 1 : persons.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With no list, every position is the add cell; otherwise only the position just past the
        // last person is.
        if(persons == null) return viewTypeAdd;
        return position == persons.size() ? viewTypeAdd : viewTypePerson;
    }

    @Override
    public void onClick(View v) {
        // Opens the person picker. PersonActivity posts the chosen person under
        // MSG_UPDATE_REPORTACTIVITY and loads its tree from ROOT_URL.
        Intent intent = new Intent(v.getContext(), PersonActivity.class);
        intent.putExtra("MSG_KEY", "MSG_UPDATE_REPORTACTIVITY");
        intent.putExtra("ROOT_URL", rootUrl);
        v.getContext().startActivity(intent);
    }
}
