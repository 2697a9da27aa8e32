package cz.zaltarex.lepsitv.event

class PlayerPipCloseEvent(val isForceClose: Boolean)
