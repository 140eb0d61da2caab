/*
 * Declares an empty class with no fields or methods.
 */
package my.fragment.dailog;

public class Value {
}
