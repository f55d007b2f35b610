package com.fenrorex.universal.dagger.component;

/**
 * Stand-in for the maker's application component, which can't be had; the screens only receive it.
 */
public interface AppComponent {
}
