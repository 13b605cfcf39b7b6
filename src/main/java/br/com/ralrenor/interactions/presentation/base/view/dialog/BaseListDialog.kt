/*
 * Shows a non-cancelable, near full-screen list picker. The caller passes items, an optional
 * preselected item, a title and a listener to newInstance, which packs the first three into the
 * fragment arguments. onViewCreated creates the adapter, unpacks the arguments, checks the
 * preselected item and hands the list to the adapter. Typing in the search field filters against
 * the full list kept in auxList. Tapping an item hides the keyboard and reports the item to the
 * listener that newInstance gave this instance.
 */
package br.com.ralrenor.interactions.presentation.base.view.dialog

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
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.ralrenor.interactions.R
import br.com.ralrenor.interactions.data.model.BaseListItem
import br.com.ralrenor.interactions.mechanism.AppUtils
import br.com.ralrenor.interactions.mechanism.DIALOG_PADDING
import br.com.ralrenor.interactions.mechanism.extensions.normalize
import br.com.ralrenor.interactions.presentation.base.view.adapter.BaseListAdapter
import java.io.Serializable

class BaseListDialog : DialogFragment() {

    private var selectedItem: BaseListItem? = null
    private var dialogTitle: String? = null
    /**
     * Holds the full, unfiltered list. filter resets the adapter to it before each search, so the
     * filtering does not compound across keystrokes.
     */
    private var auxList = listOf<BaseListItem>()
    private var itemsRecyclerViewAdapter: BaseListAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.company_dialog, container)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches do not close the dialog, so only the cancel button or
        // the caller can dismiss it.
        isCancelable = false
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run first because it creates itemsRecyclerViewAdapter. While that field is
        // null, the list-binding block below is skipped and nothing is shown.
        setupView()
        setupListeners()
        setupTextWatcher(requireView().findViewById(R.id.search_value))

        (arguments?.getSerializable(ITEM_SELECTED) as BaseListItem?)?.let { item ->
            selectedItem = item
        }

        arguments?.getString(DIALOG_TITLE)?.let { dialogTitle = it }
        dialogTitle?.let {
            requireView().findViewById<TextView>(R.id.name)?.text = it
        }

        val list = arguments?.getSerializable(ITEMS_DATA) as MutableList<BaseListItem>

        itemsRecyclerViewAdapter?.let { adapter ->
            list.let {
                // Clears every check, then checks the first item whose id equals the preselected
                // one. With ids 3, 7 and 9 and a preselected id of 7, pos is 1 and only the second
                // item is checked; with no match, pos is -1 and nothing is checked. The item
                // objects from the arguments are changed in place.
                it.forEach { item -> item.isChecked = false }
                selectedItem?.let { selectedItem ->
                    val pos = it.indexOfFirst { item -> item.id == selectedItem.id }
                    if (pos > -1) it[pos].isChecked = true
                }
                auxList = it
                adapter.setData(it)
            }
        }
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatButton>(R.id.cancel).setOnClickListener {
            AppUtils.hideKey(view, activity)
            dismiss()
        }
    }

    private fun setupView() {
        itemsRecyclerViewAdapter = BaseListAdapter()

        // The dialog does not dismiss itself on selection; closing it after a pick is left to the
        // listener.
        itemsRecyclerViewAdapter?.setOnItemClickListener {
            AppUtils.hideKey(view, activity)
            mListener?.onItemClickListener(it)
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view)?.adapter =
            itemsRecyclerViewAdapter
    }

    override fun onResume() {
        super.onResume()
        adjustDialogSize()
    }

    private fun adjustDialogSize() {
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog?.window?.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.CENTER
        // Keeps the window size fixed when the keyboard opens, so the search field does not resize
        // the list.
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        context?.resources?.let {
            dialog?.window?.apply {
                // The inset is in pixels, so the transparent background leaves a 36 px margin
                // around the match-parent window.
                val inset = DIALOG_PADDING
                val background = ColorDrawable(Color.TRANSPARENT)
                val backgroundInset = InsetDrawable(background, inset)
                setBackgroundDrawable(backgroundInset)
                attributes = layoutParams
            }
        }
    }

    private fun setupTextWatcher(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke and refilters from the full list each time.
                filter(s.toString(), itemsRecyclerViewAdapter)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    // Restores the full list, then keeps only the items whose name contains the search text.
    private fun filter(search: String, adapter: BaseListAdapter?) {
        adapter?.setData(auxList)

        itemsRecyclerViewAdapter?.run {
            val list = mutableListOf<BaseListItem>()
            // Both the item name and the search text pass through normalize before the substring
            // test. An empty search matches every item and so restores the full list.
            adapter?.getData()?.forEach { item ->
                val exhibitionName = item.exhibitionName.normalize()
                if (exhibitionName.contains(search.normalize())) {
                    list.add(item)
                }
            }
            setData(list)
        }
    }

    /**
     * Held by this instance alone, so it goes with the dialog; one recreated from saved state has
     * none.
     */
    var mListener: SpinnerDialogFragmentListener? = null

    companion object {
        private const val ITEMS_DATA = "ITEMS_DATA"
        private const val ITEM_SELECTED = "ITEM_SELECTED"
        private const val DIALOG_TITLE = "DIALOG_TITLE"

        fun newInstance(
            items: List<BaseListItem>,
            itemSelected: BaseListItem? = null,
            listener: SpinnerDialogFragmentListener,
            dialogTitle: String
        ): BaseListDialog {
            val fragment = BaseListDialog()
            val bundle = Bundle()
            bundle.putSerializable(ITEMS_DATA, items as Serializable)
            bundle.putSerializable(ITEM_SELECTED, itemSelected)
            bundle.putString(DIALOG_TITLE, dialogTitle)
            fragment.mListener = listener
            fragment.arguments = bundle
            return fragment
        }
    }

    interface SpinnerDialogFragmentListener {
        fun onItemClickListener(item: BaseListItem)
    }
}
