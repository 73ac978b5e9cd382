/*
 * Marker type that selects the AssetDataSource constructor that leaves assetName unset.
 */
package app.server.data;

public class Dummy {
}
