/*
 * Shows the accounts attached to one task, lets the user add one by phone number or by QR scan,
 * and lets each row delete its account. onCreate reads the task id and status from the intent and
 * loads the list through requestAccounts. The add button switches the screen to an input form and
 * sets editing; back closes that form. Every add or delete runs through AgsNet inside launchJob
 * and then calls requestAccounts, which refills the shared accounts list, the adapter and the
 * empty view, and clears editing.
 */
package com.ixdenix.ags.view.activity.task

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.ixdenix.ags.R
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.model.AccountList
import com.ixdenix.ags.model.User
import app.device.QrCodes
import app.device.Validators
import app.repo.net.AgsNet
import ui.showToast
import app.widget.BaseListAdapter
import app.widget.TextChangeWatcher

class TaskAddAcountActivity:ToolbarBaseActivity(R.layout.activity_task_add_account),View.OnClickListener{

    private lateinit var adapter:AccountAdapter

    /**
     * Set from Validators.isPhone on the account field's text by the watcher registered in
     * onCreate; confirm uploads only while it is true.
     */
    private var phoneValid=false

    /**
     * True while the add form is shown, so back closes the form instead of the screen;
     * requestAccounts sets it back to false once a reload succeeds.
     */
    private var editing=false

    /**
     * Read from the intent, or -1 when absent; only the values 3 and 1 change what the add button
     * does.
     */
    private var taskStatus:Int=0

    /**
     * Starts as the intent extra (-1 if missing) and is replaced by the task id returned with each
     * successful list response.
     */
    private var taskId: Long =0L

    /**
     * Set only by a successful QR scan and cleared each time the add form is opened.
     */
    private var accountId:Long?=null

    /**
     * Backing data for the list; row deletes index into it by bound position.
     */
    private val accounts= mutableListOf<User>()

    /**
     * In editing mode, back puts the list-mode views back, empties the field and reloads instead
     * of leaving the screen.
     */
    override fun onBackPressed() {
        if(editing){
            findViewById<TextView>(R.id.confirm).visibility= View.GONE
            findViewById<Button>(R.id.add_account).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.list_layout).visibility= View.VISIBLE
            findViewById<EditText>(R.id.account).setText("")
            findViewById<LinearLayout>(R.id.add_layout).visibility= View.GONE
            requestAccounts(taskId)
        }else{
            super.onBackPressed()
        }
    }

    override fun onClick(view:View?){
            when(view?.id){
                R.id.scan->{
                    // A parsed code fills both accountId and the field; an unreadable one only
                    // shows a toast and leaves accountId unchanged.
                    scanQrCode {code->
                        QrCodes.parseQrResult(code)?.let {r->
                            accountId=r.id
                            findViewById<EditText>(R.id.account).setText(r.name)
                        }?:run{
                            showToast(R.string.invalid_qr_code)
                        }
                    }
                }
                R.id.add_account->{
                    // status 3 closes the page, status 1 means the task is off
                    when(taskStatus){
                        3->{
                            finish()
                            return
                        }
                        1->{
                            val tip=getString(R.string.task_off)
                            showToast(this,tip)
                            return
                        }
                        else->{
                            // Any other status, including -1 from a missing extra, opens the add
                            // form.
                            findViewById<LinearLayout>(R.id.empty_layout).visibility= View.GONE
                            findViewById<TextView>(R.id.confirm).visibility= View.VISIBLE
                            findViewById<Button>(R.id.add_account).visibility= View.GONE

                            findViewById<LinearLayout>(R.id.list_layout).visibility= View.GONE
                            findViewById<EditText>(R.id.account).text.clear()
                            findViewById<LinearLayout>(R.id.add_layout).visibility= View.VISIBLE
                            // Without this reset, a number typed after an earlier scan would be
                            // sent together with that scan's account id.
                            accountId=null
                            editing=true
                        }
                    }
                }
                R.id.confirm->{
                    if(phoneValid){
                        uploadTaskAccounts(taskId, listOf(buildUser()))
                    }else{
                        val s=getString(R.string.task_add_account_phone_null)
                        showToast(this,s)
                    }
                }
            }
    }

    /**
     * The adapter is lateinit and requestAccounts writes into it, so it must be created before the
     * first request at the end of this method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.title).text=getString(R.string.task_add_account_title)
        taskId=intent.getLongExtra("TASKID",-1)
        taskStatus=intent.getIntExtra("TASKSTATUS",-1)
        TextChangeWatcher(arrayOf(findViewById<EditText>(R.id.account))){t,s->
            phoneValid= Validators.instance.isPhone(s)
        }
        adapter= AccountAdapter(this)
        findViewById<ListView>(R.id.account_list).apply {
            adapter=this@TaskAddAcountActivity.adapter
        }.also {
            adapter.setItems(accounts)
        }
        findViewById<TextView>(R.id.confirm).setOnClickListener(this)
        findViewById<Button>(R.id.add_account).setOnClickListener(this)
        findViewById<ImageView>(R.id.scan).setOnClickListener(this)
        requestAccounts(taskId)
    }

    private fun updateEmptyState(){
        if(accounts.size==0){
            findViewById<LinearLayout>(R.id.empty_layout).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.list_layout).visibility= View.GONE
        }else{
            findViewById<LinearLayout>(R.id.empty_layout).visibility= View.GONE
            findViewById<LinearLayout>(R.id.list_layout).visibility= View.VISIBLE
        }
    }

    /**
     * Example: with no scan and the field "123", the result is User(null, null, "123"); after a
     * scan giving id 7 with the field then cleared, it is User(7, null, null); with text present,
     * it is User(7, null, text).
     */
    private fun buildUser():User{
        if (accountId==null){
            return User(null,null, findViewById<EditText>(R.id.account).text.toString())
        }else{
            findViewById<EditText>(R.id.account).text.toString().also {
                return if(it=="") User(accountId,null,null) else User(accountId,null,it)
            }
        }
    }

    private fun requestAccounts(taskId: Long){
        // Cleared only when a response without error arrives; on an error only a toast is shown,
        // and the list and editing flag are left as they are.
        launchJob {
            AgsNet.getAccountList(taskId).also {
                it.second?.let {error-> showToast(this,error) }?:run {
                    accounts.clear()
                    // A response with no error and no payload leaves the list cleared, so the
                    // empty view is shown.
                    it.first?.let {items->
                        for(item in items.users){
                            accounts.add(item)
                        }
                        // Later adds, deletes and reloads use the task id the server returned, not
                        // the one from the intent.
                        this@TaskAddAcountActivity.taskId =items.taskId
                    }
                    adapter.setItems(accounts)
                    updateEmptyState()
                    editing=false
                }
            }
        }
    }

    /**
     * An empty list returns without a request; otherwise the list is reloaded after both success
     * and error, using the field taskId rather than the parameter.
     */
    private fun deleteTaskAccounts(taskId:Long,users:List<User>){
        if(users.isEmpty()) return
        launchJob {
            AgsNet.removeAccounts(AccountList(taskId,users))?.let {_error->
                showToast(this@TaskAddAcountActivity,_error)
            }
            requestAccounts(this@TaskAddAcountActivity.taskId)
        }
    }

    private fun uploadTaskAccounts(taskId:Long,users:List<User>){
        if(users.isEmpty()) return
        launchJob {
            // On an error only a toast is shown, so the form stays open with its text for another
            // try; on success the screen returns to list mode and reloads.
            AgsNet.addAccounts(AccountList(taskId,users)).let {
                it?.let { _error->
                    showToast(this@TaskAddAcountActivity,_error)
                }?:run {
                    findViewById<TextView>(R.id.confirm).visibility= View.GONE
                    findViewById<Button>(R.id.add_account).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.list_layout).visibility=View.VISIBLE
                    findViewById<EditText>(R.id.account).setText("")
                    findViewById<LinearLayout>(R.id.add_layout).visibility=View.GONE
                    requestAccounts(this@TaskAddAcountActivity.taskId)
                }
            }
        }
    }

    /**
     * Starts with an empty ArrayList, and each row shows only the user's phone number.
     */
    private inner class AccountAdapter(context:Context):BaseListAdapter<User, AccountViewHolder>(context,R.layout.item_task_account,ArrayList()){

        override fun createViewHolder(convertView:View):AccountViewHolder=AccountViewHolder(convertView)

        override fun bindView(data: User, position: Int, vh: AccountViewHolder) {
            vh.phoneText.text=data.userphone
            // Kept on the holder so the row's delete button can find the account currently bound
            // to it.
            vh.position=position
        }
    }

    private inner class AccountViewHolder(convertView:View){

        val phoneText:TextView=convertView.findViewById(R.id.phone)

        /**
         * Stays -1 until the holder is first bound.
         */
        var position=-1

        init {
            // The listener is attached once per created holder, but it reads the holder's position
            // at click time, so a reused row deletes whatever account it shows now.
            convertView.findViewById<ImageView>(R.id.delete).setOnClickListener {view->
                onDeleteClick(this@TaskAddAcountActivity,this,view)
            }
        }

        // removes the account of this row, then reloads the list
        private fun onDeleteClick(activity:TaskAddAcountActivity, holder: AccountViewHolder, view: View){
            // Looks up the account by the last bound position in the activity's accounts list and
            // sends it as a one-user delete.
            activity.deleteTaskAccounts(activity.taskId, listOf(activity.accounts[holder.position]))
        }
    }
}
