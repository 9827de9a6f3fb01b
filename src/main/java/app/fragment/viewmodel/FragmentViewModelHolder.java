/*
 * Lazily supplies a ResRepository and a ColorListViewModel, and on refresh copies the repository's
 * color palette into the view model. The constructor only creates the two lazies; neither object
 * exists until getModel or getViewModel is first called, and refresh calls both. The view model is
 * obtained from a ViewModelProvider bound to the held fragment, so every lookup of
 * ColorListViewModel through that fragment's store returns the same instance.
 */
package app.fragment.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.repository.ResRepository;
import mvp.BasePresenter;
import pelravex.ColorListViewModel;

public final class FragmentViewModelHolder extends BasePresenter<Object> {
    public final Fragment fragment;
    public final Lazy modelLazy;
    public final Lazy viewModelLazy;

    public FragmentViewModelHolder(Fragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        this.fragment = fragment;
        // The shared ModelFactory builds a new ResRepository each time it runs, but the lazy calls
        // it only once per holder, so each holder keeps its own repository.
        modelLazy = LazyKt.lazy(ModelFactory.INSTANCE);
        final class ViewModelFactory extends Lambda<ColorListViewModel> implements Function0<ColorListViewModel> {
            ViewModelFactory() {
                super(0);
            }

            @Override
            public final ColorListViewModel invoke() {
                // Runs on the first getViewModel call, not at construction, so the fragment is
                // asked for its view model store only at that point.
                ViewModel viewModel = new ViewModelProvider(FragmentViewModelHolder.this.fragment).get(ColorListViewModel.class);
                Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(fragme…istViewModel::class.java]");
                return (ColorListViewModel) viewModel;
            }
        }
        viewModelLazy = LazyKt.lazy(new ViewModelFactory());
    }

    public void refresh() {
        // The palette is read from the repository and then handed to the view model, which creates
        // each lazy object on its first refresh.
        getViewModel().setColorList(getModel().getColorPalette());
    }

    public final ResRepository getModel() {
        return (ResRepository) modelLazy.getValue();
    }

    public final ColorListViewModel getViewModel() {
        return (ColorListViewModel) viewModelLazy.getValue();
    }

    public static final class ModelFactory extends Lambda<ResRepository> implements Function0<ResRepository> {
        public static final ModelFactory INSTANCE = new ModelFactory();

        public ModelFactory() {
            super(0);
        }

        @Override
        public final ResRepository invoke() {
            return new ResRepository();
        }
    }
}
