/*
 * Declares a public class with no fields, constructors or methods.
 */
package location;

public class LocationClient {
}
