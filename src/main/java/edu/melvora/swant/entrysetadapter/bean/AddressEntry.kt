/*
 * Address row: a MultiEntry subclass with no added fields or behavior.
 */
package edu.melvora.swant.entrysetadapter.bean

class AddressEntry(type: Int) : MultiEntry(type)
