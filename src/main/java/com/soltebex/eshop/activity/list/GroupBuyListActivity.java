/*
 * Hosts three group-buy list fragments in one container (groupbuy_content) and switches between
 * them from a radio group in the screen's own header. The initial load and each radio change
 * follow the same steps: pop one back-stack entry if there is one, then pass the currently shown
 * fragment and the target fragment class to FragmentUtils.switchFragment. The fragment that call
 * returns is stored in the static currentFragment. Fragments can register themselves through
 * BackHandledInterface.setSelectedFragment, and pending HTTP requests tagged with the class name
 * are cancelled in onCancelHttpRequest.
 */
package com.soltebex.eshop.activity.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.soltebex.eshop.R;
import com.soltebex.eshop.base.BaseActivity;
import com.soltebex.eshop.base.BaseFragment;
import com.soltebex.eshop.base.MyApplication;
import com.soltebex.eshop.fragment.GroupedBuyListFragment;
import com.soltebex.eshop.fragment.GroupingBuyListFragment;
import com.soltebex.eshop.fragment.ToGroupBuyListFragment;
import com.soltebex.eshop.utils.FragmentUtils;
import com.soltebex.eshop.utils.HttpRequest;
import com.soltebex.interfaces.BackHandledInterface;

/*********************************************
 * @功能简述: 在list中加载碎片，实现抢购列表里的回退功能
 * @项目名称: eshop
 * @包名：com.soltebex.eshop.activity.list
 * @类名称： GroupBuyListActivity
 **********************************************/
public class GroupBuyListActivity extends BaseActivity implements
        BackHandledInterface {

    private RadioGroup top_title_ll; // ---> title
    private ImageView backImageView;
    private BaseFragment mBackHandedFragment;
    /**
     * Static, so the value outlives this activity instance and is the starting point for the next
     * switch made by any instance.
     */
    public static Fragment currentFragment;

    /**
     * Tag attached to this screen's requests so onCancelHttpRequest can cancel them as a group.
     */
    private static final String TAG = GroupBuyListActivity.class
            .getSimpleName();

    @Override
    protected void setTitle() {
        // The base-class header is hidden because this layout supplies its own header
        // (groupbuy_head), wired up in initView.
        setHeadViewVisiable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_listview_groupbuy);
        MyApplication.getInstance().add(this);
        initView();
        initData();

    }

    /**
     * To initialize all data...
     */
    private void initData() {
        // Pops the top back-stack entry synchronously before switching, so the switch starts from
        // the container's base state rather than from a fragment pushed on top of it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        // The grouping list is shown first; the returned fragment replaces currentFragment so
        // later switches start from it.
        currentFragment = FragmentUtils.switchFragment(
                getSupportFragmentManager(), R.id.groupbuy_content,
                currentFragment, GroupingBuyListFragment.class, null);
    }

    /**
     * To initialize all views...
     */
    private void initView() {
        // The back image and the radio group are looked up inside the header view, not the whole
        // window.
        View headView = findViewById(R.id.groupbuy_head);
        backImageView = (ImageView) headView.findViewById(R.id.backViewTwo);
        top_title_ll = (RadioGroup) headView.findViewById(R.id.top_title_ll);
        backImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back image closes this screen directly.
                finish();
            }
        });

        // Each case runs the same pop-then-switch sequence and differs only in the fragment class;
        // any other checked id falls to default and changes nothing.
        top_title_ll
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            // 抢购列表
                            case R.id.top_titleleft:
                                if (getSupportFragmentManager()
                                        .getBackStackEntryCount() > 0) {
                                    getSupportFragmentManager()
                                            .popBackStackImmediate();
                                }
                                // Same steps as initData, so re-selecting the left tab shows the
                                // grouping list again.
                                currentFragment =
                                                FragmentUtils
                                                        .switchFragment(
                                                                getSupportFragmentManager(),
                                                                R.id.groupbuy_content,
                                                                currentFragment,
                                                                GroupingBuyListFragment.class,
                                                                null);
                                break;
                            // 待抢购列表
                            case R.id.top_titlemiddle:
                                if (getSupportFragmentManager()
                                        .getBackStackEntryCount() > 0) {
                                    getSupportFragmentManager()
                                            .popBackStackImmediate();
                                }

                                // Switches to ToGroupBuyListFragment and records it as the current
                                // fragment.
                                currentFragment =
                                                FragmentUtils
                                                        .switchFragment(
                                                                getSupportFragmentManager(),
                                                                R.id.groupbuy_content,
                                                                currentFragment,
                                                                ToGroupBuyListFragment.class,
                                                                null);
                                break;
                            // 已抢购列表
                            case R.id.top_titleright:
                                if (getSupportFragmentManager()
                                        .getBackStackEntryCount() > 0) {
                                    getSupportFragmentManager()
                                            .popBackStackImmediate();
                                }
                                // Switches to GroupedBuyListFragment and records it as the current
                                // fragment.
                                currentFragment =
                                                FragmentUtils
                                                        .switchFragment(
                                                                getSupportFragmentManager(),
                                                                R.id.groupbuy_content,
                                                                currentFragment,
                                                                GroupedBuyListFragment.class,
                                                                null);

                                break;
                            default:

                                break;
                        }

                    }
                });

    }


    @Override
    protected void onCancelHttpRequest() {
        HttpRequest.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        // Called through BackHandledInterface to record which fragment is currently selected.
        this.mBackHandedFragment = selectedFragment;
    }

}
