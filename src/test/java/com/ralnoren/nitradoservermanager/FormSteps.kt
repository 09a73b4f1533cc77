/*
 * Test helpers for the form screens shown by MainActivity's current FormViewFragment. They read
 * the list adapter's items as FormElement rows, find a row by its label and build its view through
 * the adapter. They then read its detail text, choose a spinner value, click a button row or set
 * its edit text. pick and press call idle() afterwards, so the fragment has handled the change
 * before the test goes on.
 */
package com.ralnoren.nitradoservermanager

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.ralnoren.nitradoservermanager.common.form.ButtonFormElement
import com.ralnoren.nitradoservermanager.common.form.FormElement
import com.ralnoren.nitradoservermanager.common.form.FormViewFragment
import com.ralnoren.nitradoservermanager.main.MainActivity

/** Steps on the form screens (FormViewFragment): rows are found by their label among the rows the form shows. */
fun formList(activity: MainActivity): ListView = (activity.currentFragment as FormViewFragment).listView!!

/**
 * A form whose list has no adapter yet gives an empty list, so a caller polling inside waitFor
 * simply retries. Every adapter item is cast to FormElement.
 */
fun formRows(activity: MainActivity): List<FormElement> {
    val adapter = formList(activity).adapter ?: return emptyList()
    return (0 until adapter.count).map { adapter.getItem(it) as FormElement }
}

/**
 * The first row with the label wins. The view comes from getView with no view to recycle, so it is
 * built fresh from the element and is not the row on screen.
 */
fun formRow(activity: MainActivity, label: String): View {
    val position = formRows(activity).indexOfFirst { it.label == label }
    if (position < 0) throw AssertionError("no row $label: ${formRows(activity).map { it.label }}")
    return formList(activity).adapter.getView(position, null, formList(activity))
}

/** The detail text of a text row, "" while it has none. */
fun formDetail(activity: MainActivity, label: String): String {
    val detail = formRow(activity, label).findViewById<TextView>(android.R.id.text1)
    return if (detail.visibility == View.VISIBLE) detail.text.toString() else ""
}

fun AppTestBase.pick(activity: MainActivity, label: String, value: String) {
    // Finds the spinner inside the freshly built row view for this label.
    val spinner = formRow(activity, label).findViewById<Spinner>(R.id.spinner)
    // Items are matched by their toString text, and the first equal one is used; the error lists
    // every offered item.
    val position = (0 until spinner.adapter.count).firstOrNull { spinner.adapter.getItem(it).toString() == value }
            ?: throw AssertionError("$label offers no $value: ${(0 until spinner.adapter.count).map { spinner.adapter.getItem(it) }}")
    // Calls the selection listener directly with the found position and no item view, so the
    // fragment reacts at once, just as to a user's choice.
    spinner.onItemSelectedListener!!.onItemSelected(spinner, null, position, position.toLong())
    idle()
}

fun AppTestBase.press(activity: MainActivity, label: String) {
    // Only ButtonFormElement rows count, so a text row that carries the same label is never
    // clicked.
    val position = formRows(activity).indexOfFirst { it is ButtonFormElement && it.label == label }
    if (position < 0) throw AssertionError("no button $label: ${formRows(activity).map { it.label }}")
    // The click goes through the ListView with no item view, which reaches the list's item click
    // listener for that position.
    formList(activity).performItemClick(null, position, position.toLong())
    idle()
}

/**
 * Unlike pick and press, this does not call idle() afterwards.
 */
fun type(activity: MainActivity, label: String, text: String) =
        formRow(activity, label).findViewById<EditText>(R.id.editText).setText(text)
