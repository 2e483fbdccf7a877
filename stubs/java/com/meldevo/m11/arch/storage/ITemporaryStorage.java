// Stand-in for the M11 host API: ITemporaryStorage.
package com.meldevo.m11.arch.storage;

public interface ITemporaryStorage {
}
