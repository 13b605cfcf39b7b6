/*
 * Shows a non-cancelable, full-window dialog that lists company items under a search box, with a
 * cancel button. newInstance puts the items and an optional preselected item into the arguments
 * and sets the listener. onViewCreated builds the adapter first. It then reads the arguments,
 * marks at most one item as checked and keeps the full list in auxList. Each text change filters
 * auxList again by normalized name. Tapping a row hides the keyboard and passes the item to
 * mListener, and the cancel button hides the keyboard and dismisses.
 */
package br.com.ralrenor.interactions.presentation.login.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.remote.model.CompanyItem
import br.com.ralrenor.interactions.mechanism.AppUtils
import br.com.ralrenor.interactions.mechanism.DIALOG_PADDING
import br.com.ralrenor.interactions.mechanism.extensions.normalize

import java.io.Serializable
import java.util.ArrayList

class CompanyDialogFragment : DialogFragment() {

    private var companyRecyclerViewAdapter: CompanyRecyclerViewAdapter? = null
    private var selectedItem: CompanyItem? = null
    private var auxList: List<CompanyItem> = ArrayList()

    // Held by this instance alone, not in the arguments, so a dialog recreated from saved state
    // has none and keeps no destroyed screen.
    var mListener: SpinnerDialogFragmentListener? = null

    companion object {
        private const val ITEMS_DATA = "COMPANY_DATA"
        private const val ITEM_SELECTED = "ITEM_SELECTED"

        fun newInstance(
            items: List<CompanyItem>,
            itemSelected: CompanyItem? = null,
            listener: SpinnerDialogFragmentListener
        ): CompanyDialogFragment {
            val fragment = CompanyDialogFragment()
            val args = Bundle()
            // The cast needs the list to be Serializable at runtime, for example an ArrayList;
            // otherwise it throws ClassCastException before the fragment is built.
            args.putSerializable(ITEMS_DATA, items as Serializable)
            args.putSerializable(ITEM_SELECTED, itemSelected)
            fragment.mListener = listener
            fragment.arguments = args
            return fragment
        }
    }

    interface SpinnerDialogFragmentListener {
        fun onItemClickListener(item: CompanyItem)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.company_dialog, container)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // With this off, back presses and touches outside do not close the dialog, so it closes
        // through cancel or the listener.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupView must run before the argument block below, because that block fills the list
        // only when the adapter already exists.
        setupView()
        setupListeners()

        setupTextWatcher(requireView().findViewById<EditText>(R.id.search_value))

        arguments?.getSerializable(ITEM_SELECTED)?.let {
            selectedItem = it as CompanyItem
        }

        val list = arguments?.getSerializable(ITEMS_DATA) as MutableList<CompanyItem>
        if (companyRecyclerViewAdapter != null) {

            // Every flag is cleared before one is set, so at most one row is highlighted. For
            // example, with a selected id of 7 and list ids [3, 7, 9], only index 1 ends up
            // checked.
            for (item in list) {
                item.isChecked = false
            }

            selectedItem?.let { selected ->
                val index = list.indexOfFirst { it.id == selected.id }
                if (index > -1) list[index].isChecked = true
            }

            // The unfiltered list is kept so that each search starts from all items rather than
            // from the previous result.
            auxList = list
            companyRecyclerViewAdapter?.setData(list)
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatButton>(R.id.cancel).setOnClickListener {
            AppUtils.hideKey(
                this.view,
                activity
            )
            dismiss()
        }
    }

    private fun setupView() {
        companyRecyclerViewAdapter = CompanyRecyclerViewAdapter().apply {
            setOnItemClickListener { item ->
                AppUtils.hideKey(
                    this@CompanyDialogFragment.view,
                    activity
                )
                mListener?.onItemClickListener(item)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter =
            companyRecyclerViewAdapter
    }

    override fun onResume() {
        super.onResume()
        adjustDialogSize()
    }

    /**
     * Runs from onResume, when the dialog window exists, so the size is applied again each time
     * the dialog comes back to the front.
     */
    private fun adjustDialogSize() {
        val layoutParams = WindowManager.LayoutParams()
        val window = dialog?.window
        // Copying the current attributes keeps the window's other settings, so only the fields set
        // below are changed.
        layoutParams.copyFrom(dialog?.window?.attributes)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.CENTER
        // The keyboard does not resize or move the full-height window.
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        if (context?.resources != null) {
            // The transparent InsetDrawable leaves a DIALOG_PADDING margin around the content
            // while the window itself fills the screen.
            window?.setBackgroundDrawable(
                InsetDrawable(
                    ColorDrawable(Color.TRANSPARENT),
                    DIALOG_PADDING
                )
            )
            window?.attributes = layoutParams
        }
    }

    private fun setupTextWatcher(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                filter(text.toString(), companyRecyclerViewAdapter)
            }
        })
    }

    // Resets the adapter to the full list, then keeps the items whose normalized name contains the normalized search
    private fun filter(text: String, adapter: CompanyRecyclerViewAdapter?) {
        // Resetting first matters when the search gets shorter. If "ab" becomes "a", items dropped
        // by "ab" are matched again against the full list.
        adapter?.setData(auxList)

        val filteredList = ArrayList<CompanyItem>()

        // Items whose name is null are always left out of the result.
        adapter?.data
            ?.filter { it.name != null && it.name!!.normalize().contains(text.normalize()) }
            ?.map { filteredList.add(it) }

        companyRecyclerViewAdapter?.setData(filteredList)
    }
}
