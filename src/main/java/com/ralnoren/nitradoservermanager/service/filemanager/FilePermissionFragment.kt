/*
 * Lets the user change the owner, group and read, write and execute bits of one file entry.
 * newInstance keeps the entry in a static field and as JSON in the arguments, and attachPresenter
 * restores it before the presenter attaches. The presenter calls showUsers, which fills both
 * spinners and the nine checkboxes from that entry. The save button sends the selections back to
 * the presenter, and goBack leaves the screen. showUsers and saveButton read the static entry and
 * the bound views, so they work only after the view is created.
 */
package com.ralnoren.nitradoservermanager.service.filemanager

import android.widget.CheckBox
import android.widget.Spinner
import butterknife.BindView
import butterknife.OnClick
import com.google.gson.Gson
import com.ralnoren.nitradoservermanager.R
import com.ralnoren.nitradoservermanager.common.ArgumentBuilder
import com.ralnoren.nitradoservermanager.common.ui.BaseFragment
import com.ralnoren.nitradoservermanager.common.ui.SimpleAdapter
import kotlin.jvm.JvmField
import net.ralnoren.api.services.cloudservers.CloudServer
import net.ralnoren.api.services.fileserver.FileEntry

class FilePermissionFragment :BaseFragment(R.layout.fragment_permissions),FilePermissionsView{

    @JvmField @BindView(R.id.groupExecuteCheckBox) var groupExecuteCheckbox : CheckBox? = null
    @JvmField @BindView(R.id.groupReadCheckBox) var groupReadCheckbox : CheckBox? = null
    @JvmField @BindView(R.id.groupWriteCheckBox) var groupWriteCheckbox : CheckBox? = null
    @JvmField @BindView(R.id.othersExecuteCheckBox) var othersExecuteCheckbox : CheckBox? = null
    @JvmField @BindView(R.id.othersReadCheckBox) var othersReadCheckbox : CheckBox? = null
    @JvmField @BindView(R.id.othersWriteCheckBox) var othersWriteCheckbox : CheckBox? = null

    @JvmField @BindView(R.id.usernameSpinner) var usernameSpinner : Spinner? = null
    @JvmField @BindView(R.id.groupSpinner) var groupSpinner : Spinner? = null

    @JvmField @BindView(R.id.userExecuteCheckBox) var userExecuteCheckbox : CheckBox? = null
    @JvmField @BindView(R.id.userReadCheckBox) var userReadCheckbox : CheckBox? = null
    @JvmField @BindView(R.id.userWriteCheckBox) var userWriteCheckbox : CheckBox? = null

    private var presenter : FilePermissionsPresenter? = null

    override fun createPresenter() {
        // Without a service id in the arguments, the presenter gets -1.
        this.presenter = FilePermissionsPresenter(appContext, argServiceId() ?: -1)
    }
    override fun attachPresenter() {
        // The entry is read back from the arguments, which outlive the process, each time this
        // screen's view is created.
        fileEntry = Gson().fromJson(arguments?.getString(FILE_ENTRY), FileEntry::class.java)
        this.presenter?.attach(this)
    }
    override fun getSelectedMenuEntry(): Int {
        return R.id.navFileManager
    }
    override fun getTitle(): Int {
        return R.string.filePermissions
    }

    companion object {
        private const val FILE_ENTRY = "fileEntry"
        /**
         * Held statically for the presenter, and as JSON in the arguments; attachPresenter sets it
         * from the arguments of the instance whose view is created.
         */
        var fileEntry : FileEntry? = null
        /**
         * Sets the static entry as well as the arguments, so the entry is available even before
         * the view is created.
         */
        fun newInstance(serviceId: Int, entry : FileEntry) : FilePermissionFragment{
            fileEntry = entry
            val fragment = FilePermissionFragment()
            fragment.arguments = ArgumentBuilder.serviceArgument(serviceId)
            fragment.arguments?.putString(FILE_ENTRY, Gson().toJson(entry))
            return fragment
        }
    }

    /**
     * Usernames and group names go through sets, so a name shared by several users or groups
     * appears only once.
     */
    override fun showUsers(users: Array<CloudServer.User>) {

       val set = HashSet<String>()
       val groupSet = HashSet<String>()


        //Get all entries once
        for (user in users){
           set.add(user.username)
           for(group in user.groups){
               groupSet.add(group.name)
           }
       }
        // The entry's own owner and group are listed too, e.g. a system account that is no user.
        set.add(fileEntry!!.owner)
        groupSet.add(fileEntry!!.group)

        // Both arrays are sorted because binarySearch needs sorted input; the owner and group were
        // added above, so each search finds an index.
        val values = set.toTypedArray()
        values.sort()
        val groups   = groupSet.toTypedArray()
        groups.sort()
        usernameSpinner?.adapter = SimpleAdapter(context, values)
        usernameSpinner?.setSelection(values.binarySearch(fileEntry!!.owner))

        groupSpinner?.adapter = SimpleAdapter(context, groups )
        groupSpinner?.setSelection(groups.binarySearch(fileEntry!!.group))


        // The last three characters of chmod are octal digits for user, group and others. For
        // example, "0754" gives user 7 (read, write, execute), group 5 (read, execute) and others
        // 4 (read).
        var chmod = fileEntry!!.chmod
        //try to set checkboxes
        val other = chmod[chmod.length - 1] - '0'
        val group = chmod[chmod.length -2] - '0'
        val user = chmod[chmod.length - 3] - '0'

        // Within each digit, 1 is execute, 2 is write and 4 is read.
        othersExecuteCheckbox?.isChecked = other and 1 != 0
        othersWriteCheckbox?.isChecked = other and 2 != 0
        othersReadCheckbox?.isChecked = other and 4 != 0
        groupExecuteCheckbox?.isChecked = group and 1 != 0
        groupWriteCheckbox?.isChecked = group and 2 != 0
        groupReadCheckbox?.isChecked = group and 4 != 0
        userExecuteCheckbox?.isChecked = user and 1 != 0
        userWriteCheckbox?.isChecked = user and 2 != 0
        userReadCheckbox?.isChecked = user and 4 != 0

    }

    @OnClick(R.id.cancelButton)
    fun cancelButton() {
       appContext.navigator.goBack()
    }

    @OnClick(R.id.saveButton)
    fun saveButton() {
        //CALL PRESENTER
        presenter?.onSaveButtonClicked(
            usernameSpinner?.selectedItem.toString(),
            groupSpinner?.selectedItem.toString(),
            userExecuteCheckbox!!.isChecked,
            userWriteCheckbox!!.isChecked,
            userReadCheckbox!!.isChecked,
            groupExecuteCheckbox!!.isChecked,
            groupWriteCheckbox!!.isChecked,
            groupReadCheckbox!!.isChecked,
            othersExecuteCheckbox!!.isChecked,
            othersWriteCheckbox!!.isChecked,
            othersReadCheckbox!!.isChecked
        )

    }

    override fun goBack() {
        appContext.navigator.goBack()
    }

    override fun onRefresh() {
        presenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching and dropping the presenter ends its link to this fragment.
        presenter?.detach()
        presenter = null
    }
}
