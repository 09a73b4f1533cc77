/*
 * Appends form elements to a list shared with its caller. Each adder creates an element bound to
 * the same ListView, sets its label and any values, adds it at the end and returns it for further
 * chained setup. The list is changed in place, and nothing here notifies an adapter. A
 * FormViewAdapter built on the same list only sees changes after its notifyDataSetChanged
 * recomputes the visible rows.
 */
package com.ralnoren.nitradoservermanager.common.form

import android.widget.ListView

import com.ralnoren.nitradoservermanager.common.DebugLog
import com.ralnoren.nitradoservermanager.common.imageloading.ImageLoadingService

/**
 * The image loading service is kept only to be passed into image button elements.
 */
class FormBuilder(private val listView: ListView, private val elements: ArrayList<FormElement>, private val imageLoadingService: ImageLoadingService) {

    fun addText(): TextFormElement {
        val element = TextFormElement(listView)
        elements.add(element)
        return element
    }

    fun addText(label: String): TextFormElement {
        val element = TextFormElement(listView)
        element.label = label
        elements.add(element)
        return element
    }

    fun addTextField(label: String): TextFieldFormElement {
        val element = TextFieldFormElement(listView)
        element.label = label
        elements.add(element)
        return element
    }

    fun <T> addPicker(label: String): PickerFormElement<T> {
        val element = PickerFormElement<T>(listView)
        element.label = label
        elements.add(element)
        return element
    }

    /**
     * This array overload converts the values with asList and otherwise matches the List overload.
     */
    fun <T> addPicker(label: String, values: Array<T>): PickerFormElement<T> {
        val element = PickerFormElement<T>(listView)
        element.label = label
        element.setValues(values.asList())
        elements.add(element)
        return element
    }

    fun <T> addPicker(label: String, values: List<T>): PickerFormElement<T> {
        val element = PickerFormElement<T>(listView)
        element.label = label
        element.setValues(values)
        elements.add(element)
        return element
    }

    fun addButton(): ButtonFormElement {
        val element = ButtonFormElement(listView)
        elements.add(element)
        return element
    }

    fun addButton(label: String): ButtonFormElement {
        val element = ButtonFormElement(listView)
        element.label = label
        elements.add(element)
        return element
    }

    fun addColoredBarButton(label: String, barColor: Int): ColoredBarButtonFormElement {
        val element = ColoredBarButtonFormElement(listView)
        element.label = label
        element.setBarColor(barColor)
        elements.add(element)
        return element
    }

    fun addImageButton(label: String, imageUrl: String) : ImageButtonFormElement {
        val element = ImageButtonFormElement(listView, imageLoadingService, imageUrl)
        element.label = label
        elements.add(element)
        return element
    }

    /**
     * Each argument removes at most one matching entry, and elements not in the list are ignored
     * without error.
     */
    fun removeFormElements(vararg formElements: FormElement) {
        for (element in formElements) {
            elements.remove(element)
        }
    }

    fun removeFormElements(formElements: List<FormElement>) {
        for (element in formElements) {
            elements.remove(element)
        }
    }

    /**
     * Inserts toAdd directly before alreadyBuild, shifting it and every later element one place
     * right. For example, with [A, B, C] and alreadyBuild B, toAdd lands at index 1, giving [A, X,
     * B, C].
     */
    fun addBefore(alreadyBuild: FormElement?, toAdd: FormElement) {
        val indexOf = elements.indexOf(alreadyBuild)
        DebugLog.i("add before: " + indexOf)
        // A null or absent reference gives -1; instead of failing, the method logs it and appends
        // the element at the end.
        if (indexOf < 0) {
            DebugLog.wtf("The already build form element should be inside the elements array!!")
            elements.add(toAdd)
        } else {
            elements.add(indexOf, toAdd)
        }
    }

    /**
     * Removes all existing form elements.
     */
    fun reset() {
        elements.clear()
    }


}
