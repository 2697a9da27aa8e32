package cz.zaltarex.lepsitv.event

class PlayerPlayEvent(val playOnBackground: Boolean)
