package cz.zaltarex.lepsitv.event

class PlayerSkipToPreviousEvent
