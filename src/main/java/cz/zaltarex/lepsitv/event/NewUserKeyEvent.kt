package cz.zaltarex.lepsitv.event

class NewUserKeyEvent(val userKey: String)
