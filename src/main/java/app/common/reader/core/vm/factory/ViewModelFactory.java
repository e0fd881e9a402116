package app.common.reader.core.vm.factory;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.support.annotation.NonNull;

import app.common.reader.core.model.BookContext;

/**
 * Makes the pdz reader's view models, each with the application and the one BookContext they
 * share.
 */
public class ViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final BookContext bookContext;

    public ViewModelFactory(Application application, BookContext bookContext) {
        this.application = application;
        this.bookContext = bookContext;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            return modelClass.getConstructor(Application.class, BookContext.class)
                    .newInstance(application, bookContext);
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + modelClass.getName(), e);
        }
    }
}
