/*
 * Shows a full-screen dialog where the user picks a country from a spinner and sees that country's
 * trend strings in a list. The spinner is filled from countryMap, keeping only codes found in
 * SearchHistory.trendsCountrys, and each selection reloads the list through loadTrends. List rows
 * share the fragment's clickChannel. A coroutine started in onCreate reads those clicks while the
 * fragment is started, forwards the tapped item to HomeViewModel.switchChannel, logs it and closes
 * the dialog. onViewCreated must run before loadTrends, because loadTrends casts the adapter that
 * onViewCreated installs.
 */
package com.galvalio.imagesearch.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galvalio.imagesearch.R
import com.galvalio.imagesearch.SearchHistory
import com.galvalio.imagesearch.SearchHistoryItem
import com.galvalio.imagesearch.TYPE_TREND
import com.galvalio.imagesearch.databinding.MoreTrendsBinding
import com.galvalio.imagesearch.utils.FirebaseAnalyticsHelper
import com.galvalio.imagesearch.utils.countryMap

import java.util.ArrayList
import java.util.Locale

import kotlin.Pair

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class MoreTrends : DialogFragment() {

    lateinit var viewBinding: MoreTrendsBinding

    /**
     * Conflated, so only the most recent click waits here; taps made before the loop reads are
     * collapsed into the last one.
     */
    val clickChannel = Channel<HomeFragment.Event>(Channel.CONFLATED)
    private lateinit var homeViewModel: HomeViewModel
    private var lifeCycleJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen)
        // Scoped to the activity, so this HomeViewModel and its switchChannel are shared with
        // other fragments of the same activity.
        homeViewModel = ViewModelProviders.of(requireActivity()).get(HomeViewModel::class.java)

        lifeCycleJob = lifecycleScope.launch {
            // whenStarted pauses the loop whenever the fragment drops below STARTED, so clicks are
            // only acted on while it is at least started.
            whenStarted {
                for (event in clickChannel)
                    if (event is HomeFragment.Event.Click) {
                        val searchItem = event.item
                        // offer never suspends: on the default rendezvous channel it delivers only
                        // if a receiver is already waiting, otherwise the pair is not sent and the
                        // false result is ignored.
                        homeViewModel.switchChannel.offer(Pair(1, searchItem))
                        FirebaseAnalyticsHelper.logSearchEvent("click_history", searchItem.text, searchItem.type, 0)
                        // Allows dismissing even after state has been saved, so one handled click
                        // always closes the dialog.
                        dismissAllowingStateLoss()
                    }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = MoreTrendsBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        var selectedPosition = 0
        val countryList = ArrayList<CountryItem>()
        val languageCode: String = run {
            // Concatenates language, country and script; for example fr, FR and an empty script
            // give FRFR after upper-casing.
            val countryCode = "" + Locale.getDefault().language + Locale.getDefault().country + Locale.getDefault().script
            countryCode.toUpperCase()
        }

        val trendCode = SearchHistory.getCountry(requireContext())

        //par default on prend l'anglais
        val languageName: String = run {
            var found = ""
            // Every countryMap key whose upper-case form appears anywhere in languageCode matches,
            // and the last match in iteration order wins; with no match, en is used.
            for (code in countryMap.keys) {
                val key = code.toUpperCase()
                if (languageCode.contains(key))
                    found = code
            }
            found.ifEmpty { "en" }
        }

        countryMap[languageName]?.let { countries ->
            var position = 0
            for (entry in countries)
                if (SearchHistory.trendsCountrys.contains(entry.key)) {
                    countryList.add(CountryItem(entry.key, entry.value))
                    if (trendCode == entry.key)
                        selectedPosition = position
                    position++
                }
        }

        val arrayAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, countryList)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line)
        viewBinding.countryList.adapter = arrayAdapter

        // Set before the listener is attached; loadTrends is only called from that listener, so
        // the list stays empty until the spinner reports a selection.
        viewBinding.countryList.setSelection(selectedPosition)
        viewBinding.countryList.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {}
            override fun onItemSelected(adapter: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // position indexes countryList, the same list the ArrayAdapter displays.
                val textList = SearchHistory.getTrend(countryList[position].code)
                loadTrends(textList)
            }
        }

        viewBinding.trends.layoutManager = LinearLayoutManager(requireContext())
        viewBinding.trends.adapter = TrendsAdapter().apply { clickChannel = this@MoreTrends.clickChannel }
    }

    private fun loadTrends(textList: ArrayList<String>) {
        val itemList = ArrayList<SearchHistoryItem>()
        for (text in textList)
            // Each trend string becomes a history item with 0L and TYPE_TREND so it can reuse the
            // history row layout.
            itemList.add(SearchHistoryItem(text, 0L, TYPE_TREND))

        (viewBinding.trends.adapter as TrendsAdapter).apply {
            listOfItems = itemList
            notifyDataSetChanged()
        }
    }

    data class CountryItem(val code: String, val name: String) {
        /**
         * ArrayAdapter renders items with toString, so the spinner shows the country name rather
         * than the code.
         */
        override fun toString(): String = name
    }

    class TrendsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope by MainScope() {
        var listOfItems: List<SearchHistoryItem> = emptyList()
        var clickChannel: Channel<HomeFragment.Event>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = LayoutInflater.from(parent.context).inflate(R.layout.history_list_item, parent, false)
            return HomeFragment.HistoryItemViewHolder(layout)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val historyItem = holder as HomeFragment.HistoryItemViewHolder
            // Every bound holder receives the shared channel, so a click on any row reaches the
            // loop started in onCreate.
            historyItem.clickChannel = clickChannel
            historyItem.bindView(listOfItems[position], listOfItems.size)
        }

        override fun getItemCount(): Int = listOfItems.size
    }
}
