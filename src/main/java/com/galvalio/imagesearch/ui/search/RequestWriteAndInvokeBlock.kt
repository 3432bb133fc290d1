/*
 * Listens to the app-wide permission status channel and reacts only to results that include the
 * write-storage permission. A grant launches the supplied block, a permanent decline shows a long
 * toast from a string resource, and any other state shows a generic long toast. Defining invoke on
 * CoroutineScope makes launched work children of the caller's scope.
 */
package com.galvalio.imagesearch.ui.search

import android.widget.Toast
import com.galvalio.imagesearch.GlobalLifeTimeModel
import com.galvalio.imagesearch.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class RequestWriteAndInvokeBlock(val fragment:GoogleSearchFragment, private val block: ()->Unit) {
    suspend operator fun CoroutineScope.invoke(){
        // consumeEach suspends until the subscription closes, so the block can run once per
        // granted result.
        GlobalLifeTimeModel.permissionStatus.openSubscription().consumeEach {
            if(it.first.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                if(it.second == GlobalLifeTimeModel.STATE.GRANTED){
                    launch { block() }
                }else if(it.second == GlobalLifeTimeModel.STATE.REALLY_DECLINED){
                    Toast.makeText(fragment.requireContext(), fragment.requireContext().resources.getString(R.string.permission_stroage_never_ask), Toast.LENGTH_LONG).show()
                } else{
                    launch {
                        Toast.makeText(fragment.requireContext(), "No Permission", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}
