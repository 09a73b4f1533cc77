/*
 * Ties a view to a presenter's lifecycle. Attaching stores the view, then runs setup, shows the
 * loading indicator and calls loadData, in that order. Tasks registered through bind are kept, and
 * all of them are cancelled on detach before destroy runs. onError hides the indicator and shows
 * the error.
 */
package com.ralnoren.nitradoservermanager.common.mvp

import com.ralnoren.nitradoservermanager.common.RalnorenError
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiTask
import com.ralnoren.nitradoservermanager.common.nitrapi.NitrapiTaskHost

abstract class BasePresenter<T : MvpView> : MvpPresenter, NitrapiTaskHost {

    var view: T? = null
    private val tasks = ArrayList<NitrapiTask>()

    fun attach(view: T) {
        this.view = view
        setup()
        view.showLoadingIndicator()
        loadData()
    }

    override fun bind(task: NitrapiTask) {
        tasks.add(task)
    }

    fun detach() {
        // The view is cleared first, so any onError that arrives after detach does nothing because
        // of the null-safe calls.
        view = null
        for (task in tasks) {
            task.cancel()
        }
        destroy()
    }

    override fun onError(error: RalnorenError) {
        view?.hideLoadingIndicator()
        view?.showError(error)
    }

}
