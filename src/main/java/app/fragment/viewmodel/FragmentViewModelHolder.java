package app.fragment.viewmodel;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import c9.a_2;

import d9.l_2;
import d9.m_2;

import r8.e_2;
import r8.f_2;

import app.repository.ResRepository;
import presenter.BasePresenter;
import pelravex.ColorListViewModel;

/**
 * Presenter that fills the fragment's ColorListViewModel with the palette from ResRepository.
 */
public final class FragmentViewModelHolder extends BasePresenter<Object> {
    public final Fragment fragment;
    public final e_2 modelDelegate;
    public final e_2 viewModelDelegate;

    public FragmentViewModelHolder(Fragment fragment) {
        l_2.f(fragment, "fragment");
        this.fragment = fragment;
        modelDelegate = f_2.a(ModelFactory.INSTANCE);
        final class ViewModelFactory extends m_2<ColorListViewModel> implements a_2<ColorListViewModel> {
            ViewModelFactory() {
                super(0);
            }

            @Override
            public final ColorListViewModel invoke() {
                // Scoped to the fragment, so other ViewModelProvider(fragment) lookups get this
                // same instance; the fragment must be attached when this runs.
                ViewModel viewModel = new ViewModelProvider(FragmentViewModelHolder.this.fragment).get(ColorListViewModel.class);
                l_2.e(viewModel, "ViewModelProvider(fragme…istViewModel::class.java]");
                return (ColorListViewModel) viewModel;
            }
        }
        viewModelDelegate = f_2.a(new ViewModelFactory());
    }

    public void refresh() {
        getViewModel().setColorList(getModel().getColorPalette());
    }

    public final ResRepository getModel() {
        return (ResRepository) modelDelegate.getValue();
    }

    public final ColorListViewModel getViewModel() {
        return (ColorListViewModel) viewModelDelegate.getValue();
    }

    public static final class ModelFactory extends m_2<ResRepository> implements a_2<ResRepository> {
        public static final ModelFactory INSTANCE = new ModelFactory();

        public ModelFactory() {
            super(0);
        }

        @Override
        public final ResRepository invoke() {
            // Each invoke creates a new repository.
            return new ResRepository();
        }
    }
}
