/*
 * Lets the user choose profile labels from three groups, each shown as a wrapping list, with a
 * separate strip of the labels already chosen. Every tap passes a fast-click guard, marks the
 * screen as edited and goes to the view model, which holds all selection state. The activity only
 * observes that model's LiveData and pushes the results into adapters, header counters and the
 * toolbar. Ids chosen earlier arrive in the intent and are merged into selectedIds before labels
 * load. A successful save closes the screen.
 */
package com.velmenia.live.ui.activity.addtag

import android.app.Activity
import android.content.Intent
import android.view.View

import com.velmenia.live.R
import com.velmenia.live.data.been.LabelInfo
import com.velmenia.live.data.been.LabelType
import com.velmenia.live.ui.adapter.SelectTagAdapter
import com.velmenia.live.ui.adapter.SelectedTagAdapter
import com.velmenia.live.ui.widget.FlowLayoutManager
import com.velmenia.live.ui.widget.MyToolBar

import dotc.common.BaseActivity2

import kotlinx.android.synthetic.main.activity_my_labels.*

import app.live.ListUtils
import app.live.LoadingDialog2
import app.live.MemberLabelViewModel as MineLabelViewModel
import app.live.SpaceItemDecoration
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velmenia.live.core.utils.dp2px
import app.live.ClickGuard

class MineLabelsActivity : BaseActivity2(){

    private lateinit var interestAdapter: SelectTagAdapter
    private lateinit var personalityAdapter: SelectTagAdapter
    private lateinit var sportAdapter: SelectTagAdapter
    private val mineLabelViewModel by lazy { ViewModelProviders.of(this).get(MineLabelViewModel::class.java) }
    private lateinit var myTagAdapter: SelectedTagAdapter
    // Set once the user touches a label; only then can the selection be saved
    private var edited = false
    private lateinit var loadingDialog: LoadingDialog2

    companion object Launcher {
        /**
         * Upper limit per group; it goes to each adapter and is also shown as the denominator in
         * every group header.
         */
        private var maxSelectCount =  4

        /**
         * Starts for a result with request code 101, so the caller must match 101 in
         * onActivityResult; the ids travel under the "ID" key that loadData reads back.
         */
        fun start(context: Activity, ids: java.util.ArrayList<Int?>){
            val mIntent = Intent(context, MineLabelsActivity::class.java)
            mIntent.putIntegerArrayListExtra("ID", ids)
            context.startActivityForResult(mIntent, 101)
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_my_labels
    }

    override fun initView(){
        loadingDialog = LoadingDialog2.create(this)

        val space = dp2px(6)

        // The first argument is the group number, which matches the labelTypeId routing in
        // loadData: 1 for personality, 2 for interest, 3 for sport.
        personalityAdapter = SelectTagAdapter(1, maxSelectCount)
        rc_personality.adapter = personalityAdapter
        rc_personality.addItemDecoration(SpaceItemDecoration(space))
        rc_personality.layoutManager = FlowLayoutManager()
        rc_personality.setHasFixedSize(true)
        // Fast repeat taps are dropped before edited is set, so they neither toggle nor unlock
        // saving; a non-LabelInfo item is ignored silently.
        personalityAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (ClickGuard.isFastClick()){
                return@setOnItemChildClickListener
            }
            if (!edited){
                edited = true
            }
            val item = adapter.getItem(position)
            // edited is already true here, so the selectedIds change this toggle causes can enable
            // the save button.
            mineLabelViewModel.toggleTypeOne(item as? LabelInfo ?: return@setOnItemChildClickListener)
        }

        interestAdapter = SelectTagAdapter(2, maxSelectCount)
        rc_interest.adapter = interestAdapter
        rc_interest.addItemDecoration(SpaceItemDecoration(space))
        rc_interest.layoutManager = FlowLayoutManager()
        rc_interest.setHasFixedSize(true)
        interestAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (ClickGuard.isFastClick()){
                return@setOnItemChildClickListener
            }
            if (!edited){
                edited = true
            }
            val item = adapter.getItem(position)
            mineLabelViewModel.toggleTypeTwo(item as? LabelInfo ?: return@setOnItemChildClickListener)
        }

        sportAdapter = SelectTagAdapter(3, maxSelectCount)
        rc_sport.adapter = sportAdapter
        rc_sport.addItemDecoration(SpaceItemDecoration(space))
        rc_sport.layoutManager = FlowLayoutManager()
        rc_sport.setHasFixedSize(true)
        sportAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (ClickGuard.isFastClick()){
                return@setOnItemChildClickListener
            }
            if (!edited){
                edited = true
            }
            val item = adapter.getItem(position)
            mineLabelViewModel.toggleTypeThree(item as? LabelInfo ?: return@setOnItemChildClickListener)
        }
        // Saving is left to the view model; the loading and saveSuccess observers handle the
        // outcome.
        toolbar.setOnRightTvClickListener(object : MyToolBar.OnRightClickListener{
            override fun onRightClick(view: View) {
                mineLabelViewModel.saveMemberLabels(this@MineLabelsActivity)
            }

        })
        rc_my_tags.addItemDecoration(SpaceItemDecoration(space))
        myTagAdapter = SelectedTagAdapter()
        rc_my_tags.adapter = myTagAdapter
        // Tapping a chip in the chosen strip removes that label, and this also counts as an edit.
        myTagAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (ClickGuard.isFastClick()){
                return@setOnItemChildClickListener
            }
            if (!edited){
                edited = true
            }
            val labelInfo = adapter.getItem(position) as LabelInfo
            mineLabelViewModel.removeLabel(labelInfo)
        }
        rc_my_tags.layoutManager = FlowLayoutManager()
        rc_my_tags.setHasFixedSize(true)
        // Saving stays off until a label is touched and the selection is not empty.
        toolbar.setRightTvClickable(false)
    }

    override fun loadData() {
        // An empty or null list hides the chosen strip and disables saving. A non-empty list
        // enables saving only after an edit, so the ids passed in at launch alone never unlock it.
        mineLabelViewModel.selectedIds.observe(this, object : Observer<ArrayList<Int>?> {
            override fun onChanged(t: ArrayList<Int>?) {
                if (ListUtils.isNullOrEmpty(t)){
                    rc_my_tags.visibility = View.GONE
                    toolbar.setRightTvClickable(false)
                }else{
                    if (edited){
                        toolbar.setRightTvClickable(true)
                    }
                    rc_my_tags.visibility = View.VISIBLE
                }
                myTagAdapter.notifyDataSetChanged()
            }
        })
        val intArray = intent.getIntegerArrayListExtra("ID")
        if (intArray != null){
            // This adds to the existing list in place and does nothing if the value is null.
            // postValue then re-emits the same list so observers see the merge on a later
            // main-thread pass.
            mineLabelViewModel.selectedIds.value?.addAll(intArray)
            mineLabelViewModel.selectedIds.postValue(mineLabelViewModel.selectedIds.value)
        }
        // Each label type goes to the adapter for its id; ids other than 1 to 3 are ignored.
        mineLabelViewModel.labelTypes.observe(this, object: Observer<List<LabelType>?>{
            override fun onChanged(t: List<LabelType>?) {
                t ?: return
                t.forEach {
                    when (it.labelTypeId) {
                        1 -> personalityAdapter.replaceData(it.labels)
                        2 -> interestAdapter.replaceData(it.labels)
                        3 -> sportAdapter.replaceData(it.labels)
                    }
                }
            }

        })
        // The dialog is shown while loading or saving runs and dismissed when it ends.
        mineLabelViewModel.loading.observe(this, object: Observer<Boolean>{
            override fun onChanged(t: Boolean) {
                if(t){
                    loadingDialog.show()
                }else{
                    loadingDialog.cancel()
                }
            }

        })
        // Only true closes the screen; false keeps it open so the user can try again.
        mineLabelViewModel.saveSuccess.observe(this, object: Observer<Boolean>{
            override fun onChanged(t: Boolean) {
                if(t){
                    finish()
                }
            }

        })
        // Supplies the chosen-label strip with its items as a map, keeping insertion order.
        mineLabelViewModel.itemMap.observe(this, object : Observer<LinkedHashMap<LabelInfo, Int>?> {
            override fun onChanged(t: LinkedHashMap<LabelInfo, Int>?) {
                t ?: return
                myTagAdapter.setItems(t)
            }

        })
        // The header is the group name followed by the formatted count; for example, 2 chosen
        // sport labels fill selected_label_count with 2 and 4.
        mineLabelViewModel.typeThreeIds.observe(this, object: Observer<java.util.ArrayList<Int>> {
            override fun onChanged(t: java.util.ArrayList<Int>) {
                sportAdapter.setSelectedIds(t)
                tv_sport.text = "${getString(R.string.sport)}${getString(R.string.selected_label_count, t.size,
                    maxSelectCount)}"
            }
        })
        mineLabelViewModel.typeTwoIds.observe(this, object: Observer<java.util.ArrayList<Int>> {
            override fun onChanged(t: java.util.ArrayList<Int>) {
                interestAdapter.setSelectedIds(t)
                tv_interest.text = "${getString(R.string.interest)}${getString(R.string.selected_label_count, t.size,
                    maxSelectCount)}"
            }
        })
        mineLabelViewModel.typeOneIds.observe(this, object: Observer<java.util.ArrayList<Int>> {
            override fun onChanged(t: java.util.ArrayList<Int>) {
                personalityAdapter.setSelectedIds(t)
                tv_personality.text = "${getString(R.string.personality)}${getString(R.string.selected_label_count, t.size,
                    maxSelectCount)}"
            }
        })
        // Called only after every observer is registered, so the first results reach the adapters.
        mineLabelViewModel.loadLabels(this)
        toolbar.setRightTvClickable(false)
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity is torn down, so it does not outlive its
        // window.
        loadingDialog.cancel()
        super.onDestroy()
    }
}
