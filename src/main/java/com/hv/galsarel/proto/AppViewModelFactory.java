/*
 * Lets ViewModelProvider build a ConfigAssistantViewModel, whose constructor needs an input that
 * the default factory cannot supply.
 */
package com.hv.galsarel.proto;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Builds the ConfigAssistantViewModel with its input.
 */
public class AppViewModelFactory implements ViewModelProvider.Factory {

    private final Application application;
    private final ConfigAssistantViewModel.ConfigAssistantInput input;

    public AppViewModelFactory(@NonNull Application application, @NonNull ConfigAssistantViewModel.ConfigAssistantInput input) {
        this.application = application;
        this.input = input;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not read, so every request yields a ConfigAssistantViewModel; the factory
        // serves only that class.
        return (T) new ConfigAssistantViewModel(application, input);
    }
}
