package app.server.data;

/**
 * The side that serves the resources of a request and is told of its progress (the file
 * hosting service).
 */
public interface ResourceSource {
}
