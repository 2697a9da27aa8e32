package cz.zaltarex.lepsitv.event

class PlayerPauseEvent
