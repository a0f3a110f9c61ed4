package com.selnerix;

/**
 * The notifier marks a change with setChanged_, then pushes the data through notifyObservers.
 */
public interface IObservable {

    //this does the notifying
    void notifyObservers(Object data_);
    void setChanged_();
}
