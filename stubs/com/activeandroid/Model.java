// Stand-in for ActiveAndroid's com.activeandroid.Model (not served): the base class of table rows.
package com.activeandroid;

public abstract class Model {
}
