package cz.zaltarex.lepsitv
