package cz.zaltarex.lepsitv.event

class NewTokenEvent(val token: String)
