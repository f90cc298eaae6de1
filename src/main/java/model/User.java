/*
 * A user row: the id that keys the user's lesson progress, and a name.
 */
package model;

public class User
{
	public int id;
	public String name;
}
