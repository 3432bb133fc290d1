/*
 * Shows a list of up to six randomly picked trending searches and the user's search history, each
 * section under its own header row, and turns taps on that list into actions. View holders post
 * Click, Delete, Refresh and More events into a conflated channel, so a burst of taps keeps only
 * the latest unread event. A coroutine started in onCreate reads that channel while the fragment
 * is at least STARTED. It forwards clicked items to the activity's view model, deletes history and
 * rebuilds the list, or opens a dialog. A second coroutine rebuilds the list on each SearchHistory
 * update signal.
 */
package com.galvalio.imagesearch.ui.home

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenResumed
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.SearchHistory
import com.galvalio.imagesearch.SearchHistoryItem
import com.galvalio.imagesearch.TYPE_HEAD
import com.galvalio.imagesearch.TYPE_HISTORY
import com.galvalio.imagesearch.TYPE_TREND
import com.galvalio.imagesearch.TYPE_TREND_HEAD
import com.galvalio.imagesearch.databinding.FragmentHomeBinding
import com.galvalio.imagesearch.utils.FirebaseAnalyticsHelper
import com.galvalio.imagesearch.utils.showDialogFragmentAllowStateLoss
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Delegating to MainScope gives the fragment a scope apart from lifecycleScope; onHiddenChanged
 * launches trend downloads on it and onDestroy cancels it.
 */
class HomeFragment : Fragment(), CoroutineScope by MainScope() {

  private lateinit var homeViewModel: HomeViewModel
  private var viewBinding: FragmentHomeBinding? = null

  /**
   * Assigned in onCreateView; the channel consumers touch it only inside whenStarted, which runs
   * after the view exists, so it is set by then.
   */
  private lateinit var adapter: HistoryAdapter

  /**
   * Every sender in this file passes 0 as event; item is the row the action came from.
   */
  sealed class Event(val event: Int, val item: SearchHistoryItem) {
    class Click(event: Int, item: SearchHistoryItem) : Event(event, item)
    class Delete(event: Int, item: SearchHistoryItem) : Event(event, item)
    class Refresh(event: Int, item: SearchHistoryItem) : Event(event, item)
    class More(event: Int, item: SearchHistoryItem) : Event(event, item)
  }

  // list item clicks are posted here by the adapter's view holders
  private val clickChannel = Channel<Event>(Channel.CONFLATED)

  /**
   * Reassigned at the third launch, so after init it holds the click-consumer job and the
   * completion log is attached to that job.
   */
  private var lifeCycleJob: Job? = null

  private fun init() {
    lifeCycleJob = lifecycleScope.launch {
      whenStarted {
      }
      whenResumed {

      }
    }

    // refresh the list whenever the search history changes
    lifecycleScope.launch {
      whenStarted {
        // The received value is ignored; each emission just triggers a full rebuild, and emissions
        // arriving while stopped wait until the fragment is started again.
        for (k in SearchHistory.historyUpdateChannel) {
          updateSearchList()
        }
      }
    }

    lifeCycleJob = lifecycleScope.launch {
      whenStarted {
        // The loop suspends between events and ends only when the channel closes or lifecycleScope
        // is cancelled on destroy.
        for (k in clickChannel) {
          when (k) {
            is Event.Click -> {
              val item = k.item
              // Sends the same first value 1 as the search button, but with the clicked item in
              // place of Unit.
              homeViewModel.switchChannel.offer(Pair(1, item))
              FirebaseAnalyticsHelper.logSearchEvent("click_history", k.item.text, k.item.type, 0)
            }
            is Event.Delete -> {
              // Removes the entry from the store first, so the rebuilt list no longer contains it.
              SearchHistory.deleteHistory(k.item.text)
              adapter.listOfItems = getHistoryAndTrend()
              adapter.notifyDataSetChanged()
            }
            is Event.Refresh -> {
              // Rebuilding reshuffles the trend picks whenever more than six trends exist.
              adapter.listOfItems = getHistoryAndTrend()
              adapter.notifyDataSetChanged()
            }
            is Event.More -> {
              showDialogFragmentAllowStateLoss(
                childFragmentManager, MoreTrends(), "MoreTrends"
              )
            }
          }
        }
      }
    }
    // Logs once the click consumer finishes, for example when lifecycleScope is cancelled at
    // destroy.
    lifeCycleJob?.run {
      invokeOnCompletion {
        Logger.d("home frag complete")
      }
    }
  }

  /**
   * notifyDataSetChanged rebinds every row rather than diffing the old and new lists.
   */
  fun updateSearchList() {
    adapter.listOfItems = getHistoryAndTrend()
    adapter.notifyDataSetChanged()
  }

  /**
   * Trends come first, then history. For example, 10 trends and 3 history entries give 1 header +
   * 6 trends + 1 header + 3 history = 11 rows; with both sources empty the list is empty.
   */
  fun getHistoryAndTrend(): ArrayList<SearchHistoryItem> {
    val history = SearchHistory.getHistory()

    // keep at most six trends, picked at random
    var tens = SearchHistory.getTrend()
    // With 9 trends, the list is shuffled and the first six are kept, so the selection and order
    // change on every call.
    if (tens.size > 6) {
      val arr = ArrayList<String>()
      arr.addAll(tens.shuffled().take(6))
      tens = arr
    }
    val trend = tens.map {
      // The list order comes from insertion below, not from these time offsets.
      SearchHistoryItem(it, System.currentTimeMillis() + 1000000, 1)
    }

    val list = ArrayList<SearchHistoryItem>()

    // A header is added only when its section has entries, so an empty section leaves no orphan
    // header.
    if (trend.size > 0) {
      list.add(
        SearchHistoryItem(
          requireContext().resources.getString(R.string.head_trend),
          System.currentTimeMillis() + 2000000,
          TYPE_TREND_HEAD
        )
      )

      list.addAll(trend)
    }
    if (history.size > 0) {
      list.add(
        SearchHistoryItem(
          requireContext().resources.getString(R.string.head_history),
          System.currentTimeMillis() + 100000,
          TYPE_HEAD
        )
      )
      list.addAll(history)
    }

    return list
  }

  /**
   * Calling init here rather than in onCreateView starts the consumers once per fragment instance,
   * not once per view.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Start UI channel when fragment is created first time
    init()
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onStop() {
    super.onStop()
  }

  override fun onPause() {
    super.onPause()
  }

  override fun onDestroy() {
    // Ends the trend downloads launched on this fragment's MainScope.
    cancel()
    super.onDestroy()
  }

  /**
   * When the fragment is shown again, a trend download starts without being awaited here. The list
   * is rebuilt at once from whatever trends are already stored.
   */
  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    if (hidden == false) {
      launch {
        val deffered = SearchHistory.downloadTrendFile()
        deffered.await()
      }
      updateSearchList()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {

    // Scoping to the activity makes this the same instance any other caller gets from that
    // activity.
    homeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)

    viewBinding = FragmentHomeBinding.inflate(inflater, container, false)
    val root = viewBinding!!.root

    val _viewBinding = viewBinding!!

    _viewBinding.searchButton.setOnClickListener {
      homeViewModel.switchChannel.offer(Pair(1, Unit))
    }

    _viewBinding.historyList.run {
      layoutManager = LinearLayoutManager(requireContext())
      // A new adapter is built for each view and wired to the fragment's single channel;
      // this@HomeFragment separates the field from RecyclerView.adapter inside run.
      this@HomeFragment.adapter = HistoryAdapter().also {
        it.clickChannel = clickChannel
      }
      adapter = this@HomeFragment.adapter
    }
    // Fills the list immediately, before any update signal arrives.
    adapter.listOfItems = getHistoryAndTrend()
    adapter.notifyDataSetChanged()

    return root
  }

  /**
   * Uses a single view type for every row; all per-type styling happens in bindView.
   */
  class HistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope by MainScope() {
    var listOfItems: List<SearchHistoryItem> = emptyList()
    var clickChannel: Channel<Event>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val view =
        LayoutInflater.from(parent.context)
          .inflate(R.layout.history_list_item, parent, false)
      return HistoryItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val _holder = (holder as HistoryItemViewHolder)
      // Set on every bind because recycled holders may come from another adapter pass.
      _holder.clickChannel = this.clickChannel

      _holder.bindView(listOfItems[position], listOfItems.size)
    }

    override fun getItemCount(): Int {
      return listOfItems.size
    }
  }

  open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var clickChannel: Channel<Event>? = null
  }

  class HistoryItemViewHolder(itemView: View) : BaseViewHolder(itemView) {

    /**
     * Every visual property is set on each call, because a recycled holder still carries the
     * previous row's colour, icons and size.
     */
    fun bindView(item: SearchHistoryItem, totalCount: Int) {

      when (item.type) {
        TYPE_HISTORY -> {
          itemView.findViewById<TextView>(R.id.historyText)?.run {
            setTextColor(itemView.context.resources.getColor(R.color.grey_600))
          }
        }
        TYPE_TREND -> {
          itemView.findViewById<TextView>(R.id.historyText)?.run {
            setTextColor(itemView.context.resources.getColor(R.color.grey_600))
          }
        }
        TYPE_TREND_HEAD, TYPE_HEAD -> {
          itemView.findViewById<TextView>(R.id.historyText)?.run {
            setTextColor(itemView.context.resources.getColor(R.color.grey_800))
          }
        }
      }

      itemView.findViewById<TextView>(R.id.historyText)?.run {
        text = item.text
      }
      // header rows are not clickable
      itemView.setOnClickListener {
        // Taps on either header type do nothing; all other rows post a Click.
        if (item.type == TYPE_TREND_HEAD) {

        } else if (item.type == TYPE_HEAD) {

        } else {
          clickChannel?.offer(Event.Click(0, item))
        }
      }

      // Both icons are hidden first and shown again below only for the trend header, so recycled
      // rows never keep stale icons.
      itemView.findViewById<ImageView>(R.id.historyRefresh).visibility = View.GONE
      itemView.findViewById<ImageView>(R.id.historyMore).visibility = View.GONE

      when (item.type) {
        TYPE_HISTORY -> {
          itemView.findViewById<ImageView>(R.id.historyDelete).visibility = View.VISIBLE
        }
        TYPE_TREND -> {
          itemView.findViewById<ImageView>(R.id.historyDelete).visibility = View.GONE
        }
        TYPE_TREND_HEAD -> {
          itemView.findViewById<ImageView>(R.id.historyDelete).visibility = View.GONE
          itemView.findViewById<ImageView>(R.id.historyRefresh).visibility = View.VISIBLE
          itemView.findViewById<ImageView>(R.id.historyMore).visibility = View.VISIBLE
        }
        TYPE_HEAD -> {
          itemView.findViewById<ImageView>(R.id.historyDelete).visibility = View.GONE
        }
      }

      // Listeners are attached to all three icons regardless of visibility; a GONE icon simply
      // cannot receive the tap.
      itemView.findViewById<ImageView>(R.id.historyDelete).setOnClickListener {
        clickChannel?.offer(Event.Delete(0, item))
      }

      itemView.findViewById<ImageView>(R.id.historyRefresh).setOnClickListener {
        clickChannel?.offer(Event.Refresh(0, item))
      }

      itemView.findViewById<ImageView>(R.id.historyMore).setOnClickListener {
        clickChannel?.offer(Event.More(0, item))
      }

      // Applies the same tint to all three icons on every bind.
      itemView.findViewById<ImageView>(R.id.historyDelete).setColorFilter(0xFF757575.toInt())
      itemView.findViewById<ImageView>(R.id.historyRefresh).setColorFilter(0xFF757575.toInt())
      itemView.findViewById<ImageView>(R.id.historyMore).setColorFilter(0xFF757575.toInt())

      // Lists longer than ten rows get smaller text; the 11-row example above uses 20sp, while 10
      // rows would use 24sp.
      if (totalCount > 10) {
        itemView.findViewById<TextView>(R.id.historyText)?.run {
          setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        }
      } else {
        itemView.findViewById<TextView>(R.id.historyText)?.run {
          setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        }
      }
    }
  }
}
