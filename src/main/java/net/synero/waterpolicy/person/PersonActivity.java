/*
 * Lets the user pick a person from an organisation tree loaded from the server. initData starts a
 * GET whose JSON "data" is a flat array of items with id, pid, name and isperson. extractRoots
 * keeps items whose pid is -1 as roots, and attachChildren nests the other items level by level
 * into "ORG" arrays. buildTree turns the nested JSON into TreeNodes with SelectableHeaderHolder
 * views and this activity as their selection listener. Choosing a person posts a sticky MsgEvent
 * and closes the activity. The event is keyed by the caller's MSG_KEY extra and carries the item
 * under PERSON. The activity is registered on the event bus from onAfterInit until onDestroy.
 */
package net.synero.waterpolicy.person;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.common.MsgEvent;
import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.WaittingDialog;
import net.synero.waterpolicy.R;
import net.synero.waterpolicy.model.IconTreeItemHolder;
import net.synero.waterpolicy.model.SelectableHeaderHolder;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonActivity extends BaseActivity implements View.OnClickListener, SelectableHeaderHolder.OnSelectNodeListener{
    private RelativeLayout container = null;
    private AndroidTreeView treeView = null;
    private WaittingDialog waitingDialog = null;


    @Override
    public void onAfterInit(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy.
        MsgEvent.register(this);
    }

    @Override
    public void initComponent() {
        setContentView(R.layout.ins_person);
        container = (RelativeLayout) findViewById(R.id.container);

        waitingDialog = new WaittingDialog(this);
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.ins_select_person));
        loadPersons();
    }

    /**
     * Shows the wait dialog until either callback runs. For a ROOT_URL extra R and a stored USERID
     * of 42, the request goes to R/webapi/api/v1/slgc/public/assignperson?user_id=42. With no
     * stored id the user_id value is empty.
     */
    private void loadPersons() {
        waitingDialog.show();
        OkHttpUtils.get()
                .url(getIntent().getStringExtra("ROOT_URL") + "/webapi/api/v1/slgc/public/assignperson?user_id=@user_id@".replace("@user_id@", SPUtils.get(this, "USERID", "").toString()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Both callbacks cancel the dialog first, so it never stays up after the
                        // request ends.
                        waitingDialog.cancel();
                        showToast(getString(R.string.common_request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        waitingDialog.cancel();
                        JSONObject json ;
                        try {
                            json = new JSONObject(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.common_dataparse_error));
                            // A parse failure falls back to an empty object, so showPersons gets
                            // null and shows the no-people message.
                            json = new JSONObject();
                        }
                        showPersons(json.optJSONArray("data"));
                    }
                });
    }

    private void showPersons(JSONArray data) {
        // A null or empty array shows the no-people message and builds no tree.
        int resultNumber = data == null ? 0 : data.length();
        if (resultNumber == 0) {
            showToast(getString(R.string.ins_no_people));
            return;
        }
        TreeNode root = TreeNode.root();

        JSONArray roots = null;
        // If extraction throws, roots stays null and buildTree returns at once, leaving an empty
        // tree.
        try {
            roots = extractRoots(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        buildTree(roots, root);

        treeView = new AndroidTreeView(this, root);
        // Lets wide, deeply nested trees scroll both ways.
        treeView.setUse2dScroll(true);
        treeView.setDefaultAnimation(true);

        // Adds a new tree view on each call.
        container.addView(treeView.getView());
    }

    /**
     * Depth-first and recursive: each item becomes a branch under node, then its "ORG" children
     * become branches under that branch.
     */
    private void buildTree(JSONArray array, TreeNode node) {
        if (array == null) return;
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.optJSONObject(i);
            // Person items get the single-person icon and all others the department icon.
            int icon = item.optBoolean("isperson") ? R.mipmap.ins_person_simgle : R.mipmap.ins_depart;
            SelectableHeaderHolder holder = new SelectableHeaderHolder(this, item);
            holder.setSelectListener(this);
            TreeNode branch = new TreeNode(new IconTreeItemHolder.IconTreeItem(icon, item.optString("name"))).setViewHolder(holder);// 树节点
            node.addChild(branch);

            // The "ORG" arrays here are the ones attachChildren filled in; an empty array adds
            // nothing.
            JSONArray children = item.optJSONArray("ORG");
            if (children != null) buildTree(children, branch);
        }
    }

    /**
     * Example: items id 1 (pid -1), id 2 (pid 1) and id 3 (pid 2). This gives roots [1], with 2
     * nested in 1's ORG and 3 in 2's ORG. Null entries are skipped.
     */
    private JSONArray extractRoots(JSONArray array) throws Exception {
        int count = array == null ? 0 : array.length();
        JSONArray roots = new JSONArray();
        JSONArray others = new JSONArray();

        // 区分根目录和其它条目
        for (int i = 0; i < count; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            // pid is compared as a string, so a numeric -1 and the text "-1" both mark a root.
            if (item.optString("pid").equals(-1 + "")) roots.put(item);
            else others.put(item);
        }

        // 将子条目，根条目生成支干
        attachChildren(roots, others);

        return roots;
    }

    /**
     * Attaches one tree level per call. Each parent takes its matching items from what is left
     * into its ORG array, and those items become the next call's parents. Example: parents [1] and
     * items [2 (pid 1), 3 (pid 2)] gives 1 → [2], leaves [3] and next parents [2]. The next call
     * gives 2 → [3] and leaves nothing, so the call after that returns on the empty list.
     */
    private void attachChildren(JSONArray parents, JSONArray items) throws Exception {
        // Remembered so the end of the pass can tell whether any item was placed.
        int countBefore = items.length();
        if (items.length() == 0) return;
        JSONArray nextParents = new JSONArray();
        JSONArray others = items;

        int parentCount = parents.length();
        for (int i = 0; i < parentCount; i++) {
            // Collects items that do not match this parent; they become the search list for the
            // next parent.
            JSONArray _others = new JSONArray();
            JSONObject parent = parents.optJSONObject(i);
            String pKey = parent.optString("id");

            JSONArray children = parent.optJSONArray("ORG");
            if (children == null) {
                children = new JSONArray();
                // Ensures every parent gets an ORG array, even if no children are found for it.
                parent.putOpt("ORG", children);
            }

            int itemCount = others.length();
            for (int k = 0; k < itemCount; k++) {
                JSONObject item = others.optJSONObject(k);

                // 子条目
                if (item.optString("pid").equals(pKey)) {
                    children.put(item);
                    nextParents.put(item);
                } else _others.put(item);
            }
            // The search list shrinks as each parent takes its children, so an item is attached to
            // at most one parent.
            others = _others;// 重置搜索条件
        }

        // Stops when a whole pass places nothing. Items whose pid matches no placed node are then
        // left out of the tree.
        if (countBefore == others.length()) return;
        attachChildren(nextParents, others);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onNodeSelected(TreeNode selectedNode) {
        // The cast holds because buildTree gives every node a SelectableHeaderHolder whose data is
        // the item's JSONObject.
        JSONObject data = (JSONObject) ((SelectableHeaderHolder) selectedNode.getViewHolder()).getData();
        MsgEvent msg = new MsgEvent(getIntent().getStringExtra("MSG_KEY"));
        msg.put("PERSON", data);
        MsgEvent.postSticky(msg);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MsgEvent.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MsgEvent event) {
    }
}
