/*
 * Creates EdyInfoDao objects; DaoFactoryImpl returns a new one per call.
 */
package edy.transaction.store;

public interface DaoFactory {
    EdyInfoDao create();
}
