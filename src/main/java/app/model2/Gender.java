/*
 * Names the two gender values as plain constants without extra data.
 */
package app.model2;

public enum Gender {
    Male,Female
}
