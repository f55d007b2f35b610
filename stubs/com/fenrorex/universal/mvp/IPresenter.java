package com.fenrorex.universal.mvp;

/**
 * Stand-in for the maker's presenter type, which can't be had; no screen uses a presenter.
 */
public interface IPresenter {
}
